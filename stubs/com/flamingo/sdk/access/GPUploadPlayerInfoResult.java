// Stand-in for the Guopan channel's sign-in and billing SDK: the player-info upload answer (the caller reads nothing from it).
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
}
