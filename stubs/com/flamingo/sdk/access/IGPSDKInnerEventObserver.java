// Stand-in for the Guopan channel's sign-in and billing SDK: receives the account events raised inside the SDK.
package com.flamingo.sdk.access;

public interface IGPSDKInnerEventObserver {

    void onSdkLogout();

    void onSdkSwitchAccount();
}
