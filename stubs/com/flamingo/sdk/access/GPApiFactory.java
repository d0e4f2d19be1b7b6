// Stand-in for the Guopan channel's sign-in and billing SDK: hands out its one API object, answering on the main looper.
package com.flamingo.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GPApiFactory {

    private static GPApiStandIn sApi;

    public static synchronized void getGPApiForMarshmellow(Context context, final Callback callback) {
        if (sApi == null) {
            sApi = new GPApiStandIn();
        }
        final GPApiStandIn api = sApi;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(api);
            }
        });
    }

    /**
     * The API object handed out, or null (for tests).
     */
    public static synchronized GPApiStandIn getCurrentApi() {
        return sApi;
    }

    /**
     * Drops the API object, so the next call makes a new one (for tests).
     */
    public static synchronized void reset() {
        sApi = null;
    }
}
