// Stand-in for the X5 web engine (a renderer): the answer handle of a page's alert/confirm; renders nothing.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
