// Stand-in for the CSJ rewarded-video ad service: shows nothing; answers reward not valid unless a test set it.
package com.valrovan.stubs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CsjRewardVideo {

    public interface RewardListener {
        void onRewardVerify(boolean rewardValid);
    }

    private static volatile boolean sRewardValid = false;

    public static void show(Activity activity, final RewardListener listener) {
        final boolean valid = sRewardValid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardVerify(valid);
                }
            }
        });
    }

    /**
     * Test hook: what later shows answer.
     */
    public static void setRewardValid(boolean valid) {
        sRewardValid = valid;
    }
}
