/*
 * Forwards a result code and string arguments to a game view's post method, under a stored
 * callback name or one given per call; setupWebview must run first, because postCallback uses that
 * view.
 */
package com.valrovan.h5frame.jsbridge.logic;

import com.valrovan.h5frame.view.BaseGameView;

public class CallJsHandler {

    private String mCallbackFuncName;
    protected BaseGameView mBaseGameView;

    public void postCallback(int code,String... msg) {
        mBaseGameView.post(mCallbackFuncName, code, msg);
    }

    public void postCallback(String funcName, int code,String... msg){
        mBaseGameView.post(funcName, code, msg);
    }

    public void setCallbackFuncName(String funcName) {
        mCallbackFuncName = funcName;
    }

    public void setupWebview(BaseGameView webView) {
        mBaseGameView = webView;
    }
}
