// Stand-in for the X5 web engine (a renderer): a response a WebViewClient hands back; keeps what it is given.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponse {

    private final String mMimeType;
    private final String mEncoding;
    private final int mStatusCode;
    /**
     * In this stub the reason phrase and headers are kept but no getter returns them, unlike the
     * X5 class, which has getReasonPhrase and getResponseHeaders.
     */
    private final String mReasonPhrase;
    private final Map<String, String> mHeaders;
    private final InputStream mData;

    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                               Map<String, String> headers, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
        mHeaders = headers;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public InputStream getData() {
        return mData;
    }
}
