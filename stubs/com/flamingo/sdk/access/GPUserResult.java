// Stand-in for the Guopan channel's sign-in and billing SDK: the login answer (0 success).
package com.flamingo.sdk.access;

public class GPUserResult {

    public int mErrCode;
}
