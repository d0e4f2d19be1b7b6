// Stand-in for the Guopan channel's sign-in and billing SDK: the payment answer (0 paid, 4 cancelled).
package com.flamingo.sdk.access;

public class GPPayResult {

    public int mErrCode;
}
