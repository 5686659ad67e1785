/*
 * Gives each view layer type the integer id to use on the running device. From API level 11 it
 * uses the platform View constants, and below that the fallback values in Consts.
 */
package com.vc.data.enums;

import android.annotation.TargetApi;
import android.os.Build;

@SuppressWarnings({
    "deprecation"})
public enum LayerType {
	// Each choice is made once, when the enum class is initialized, so getId returns a fixed value
	// for the whole process.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	HARDWARE (
        (		
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
        )
        ? android.view.View.LAYER_TYPE_HARDWARE 
        : Consts.LAYER_TYPE_HARDWARE
    ),
    NONE (
        (
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
        )
        ? android.view.View.LAYER_TYPE_NONE 
        : Consts.LAYER_TYPE_NONE
    ),
    SOFTWARE (
        (
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
        )
        ? android.view.View.LAYER_TYPE_SOFTWARE
        : Consts.LAYER_TYPE_SOFTWARE
    );

    private LayerType(int id) {
        mId = id;
    }

    private int mId;

    public int getId() {
        return mId;
    }

    // Fallback ids equal to the platform ones: hardware 2, none 0, software 1.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final class Consts{
        private static final int LAYER_TYPE_HARDWARE = 2;
        private static final int LAYER_TYPE_NONE = 0;
        private static final int LAYER_TYPE_SOFTWARE = 1;
    }

}
