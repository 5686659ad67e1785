/*
 * Checks that adding a query parameter to a URL replaces an existing value for that key while the
 * other parameters keep their encoding and order.
 */
package com.vc.utils.network;

import static org.junit.Assert.assertEquals;

import com.vc.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void addedParameterKeepsTheOtherValuesAsTheyWere() {
        App.AppContext = RuntimeEnvironment.getApplication();
        // q=a+b and n=x%26y come back unchanged, so the builder does not re-encode existing
        // values, and lang is replaced in place rather than appended.
        assertEquals("https://srv.example/about?q=a+b&n=x%26y&lang=en",
                UrlBuilder.addParameter("https://srv.example/about?q=a+b&n=x%26y&lang=ru", "lang", "en"));
    }
}
