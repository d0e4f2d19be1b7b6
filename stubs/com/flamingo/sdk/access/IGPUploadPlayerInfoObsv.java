// Stand-in for the Guopan channel's sign-in and billing SDK: receives the player-info upload answer.
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {

    void onUploadFinish(GPUploadPlayerInfoResult ret);
}
