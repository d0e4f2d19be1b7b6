// Stand-in for the X5 web engine (a renderer): the callback through which a value is handed back to the page.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
