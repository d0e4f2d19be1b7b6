// Stand-in for the X5 web engine (a renderer): a request the engine offers to the WebViewClient; renders nothing.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();
}
