// Stand-in for the Guopan channel's sign-in and billing SDK: the player info the game uploads.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {

    public int mType;
    public float mBalance;
    public String mGameLevel;
    public String mGameVipLevel;
    public String mPartyName;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
}
