/*
 * Robolectric tests of the gradient view manager. They check the name under which the view is
 * exposed to JavaScript, and that createView builds a LinearGradientView bound to the themed React
 * context it is given.
 */
package com.BV.LinearGradient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinearGradientManagerTest {

    @Test
    public void namesTheViewForTheJavaScriptSide() {
        assertEquals("BVLinearGradient", new LinearGradientManager().getName());
    }

    @Test
    public void createsALinearGradientViewForAReactContext() {
        Context app = RuntimeEnvironment.getApplication();
        // The ThemedReactContext wraps a ReactApplicationContext over the Robolectric application;
        // createView takes this as its context.
        ThemedReactContext context = new ThemedReactContext(new ReactApplicationContext(app), app);

        // the way the UI manager asks a view manager for a view: no props, no state, no responder
        View view = new LinearGradientManager().createView(context, null, null, null);

        assertEquals(LinearGradientView.class, view.getClass());
        // assertSame shows that the view keeps the exact context it was created with, not a
        // wrapper around it.
        assertSame(context, view.getContext());
    }
}
