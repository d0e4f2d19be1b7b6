/*
 * Checked exception carrying a numeric error code beside the message, either CODE_NETWORK_ERROR or
 * a code from the server.
 */
package com.valrovan.sdk.exception;

public class ValroVanFusionException extends Exception {

    private final int code;

    public ValroVanFusionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
