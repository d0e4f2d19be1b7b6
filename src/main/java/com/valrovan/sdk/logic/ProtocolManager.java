/*
 * Shows a non-cancelable privacy dialog and records consent in the ln_protocol SharedPreferences
 * under a key built from appId and version. When that key is already true, onAgree fires at once
 * and no dialog is shown. Agreeing stores the flag, dismisses the dialog and calls onAgree;
 * disagreeing only dismisses and calls onClose, so the dialog appears again next time.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 隐私协议弹窗：同一appId+版本同意过后不再弹出
 */
public class ProtocolManager {

    private static final String PREFERENCE_NAME = "ln_protocol";
    private static ProtocolManager INSTANCE;

    public interface OnCloseListener {
        void onClose();

        void onAgree();
    }

    public static synchronized ProtocolManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProtocolManager();
        }
        return INSTANCE;
    }

    public void showProtocol(Activity activity, String appId, String ver, final OnCloseListener listener) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        // e.g. appId "100" and ver "2" give "agree_100_2", so a new version asks again.
        final String key = "agree_" + appId + "_" + ver;
        if (preferences.getBoolean(key, false)) {
            listener.onAgree();
            return;
        }
        ResourcesUtil res = ResourcesUtil.get(activity);
        final Dialog dialog = new Dialog(activity, res.getStyle("Lnfusion_Theme_Transparent"));
        dialog.setContentView(res.getLayout("ln_protocol_dialog"));
        // The back key cannot dismiss the dialog, so one of the two buttons has to be pressed.
        dialog.setCancelable(false);
        dialog.findViewById(res.getId("ln_protocol_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean(key, true).apply();
                dialog.dismiss();
                listener.onAgree();
            }
        });
        dialog.findViewById(res.getId("ln_protocol_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClose();
            }
        });
        dialog.show();
    }
}
