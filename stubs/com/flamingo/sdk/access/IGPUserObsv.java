// Stand-in for the Guopan channel's sign-in and billing SDK: receives the login answer.
package com.flamingo.sdk.access;

public interface IGPUserObsv {

    void onFinish(GPUserResult loginResult);
}
