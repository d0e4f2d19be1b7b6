// Stand-in for the Guopan channel's sign-in and billing SDK: receives the exit answer.
package com.flamingo.sdk.access;

public interface IGPExitObsv {

    void onExitFinish(GPExitResult ret);
}
