/*
 * React Native view manager that exposes LinearGradientView under the name getName returns,
 * building each view with the themed context.
 */
package com.BV.LinearGradient;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class LinearGradientManager extends SimpleViewManager<LinearGradientView> {

    @Override
    public String getName() {
        return "BVLinearGradient";
    }

    @Override
    protected LinearGradientView createViewInstance(ThemedReactContext context) {
        return new LinearGradientView(context);
    }
}
