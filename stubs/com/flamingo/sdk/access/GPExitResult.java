// Stand-in for the Guopan channel's sign-in and billing SDK: the exit answer (1: the channel handles the exit).
package com.flamingo.sdk.access;

public class GPExitResult {

    public int mResultCode;
}
