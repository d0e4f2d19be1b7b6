// Stand-in for the Guopan channel's sign-in and billing SDK: hands over the API object.
package com.flamingo.sdk.access;

public interface Callback {

    void onCallBack(IGPApi api);
}
