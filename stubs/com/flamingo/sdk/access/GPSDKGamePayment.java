// Stand-in for the Guopan channel's sign-in and billing SDK: the charge the game asks for.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {

    public Activity mCurrentActivity;
    public int mItemCount;
    public String mItemId;
    public String mItemName;
    public float mItemOrigPrice;
    public float mItemPrice;
    public String mPaymentDes;
    public String mPlayerId;
    public String mPlayerNickName;
    public float mRate;
    public String mSerialNumber;
    public String mServerId;
    public String mServerName;
}
