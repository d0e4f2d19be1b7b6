/*
 * Application subclass whose onCreate only calls super and adds no behaviour of its own.
 */
package com.valrovan.h5frame;

import android.app.Application;

@Deprecated
public class H5FrameAplication extends Application {

    private static final String TAG = "H5FrameAplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
