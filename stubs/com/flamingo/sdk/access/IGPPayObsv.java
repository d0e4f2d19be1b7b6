// Stand-in for the Guopan channel's sign-in and billing SDK: receives the payment answer.
package com.flamingo.sdk.access;

public interface IGPPayObsv {

    void onPayFinish(GPPayResult ret);
}
