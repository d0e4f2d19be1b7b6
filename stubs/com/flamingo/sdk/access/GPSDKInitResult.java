// Stand-in for the Guopan channel's sign-in and billing SDK: the init answer (0 success, 1 network, 2 configuration, 3 update required).
package com.flamingo.sdk.access;

public class GPSDKInitResult {

    public int mInitErrCode;
}
