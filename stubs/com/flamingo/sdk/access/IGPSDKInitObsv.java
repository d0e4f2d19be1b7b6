// Stand-in for the Guopan channel's sign-in and billing SDK: receives the init answer.
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {

    void onInitFinish(GPSDKInitResult initResult);
}
