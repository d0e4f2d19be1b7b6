/*
 * Async result contract; FusionRequest calls onStart first and then either onError or onComplete.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

public interface IResponse<T> {
    void onStart();

    void onError(ValroVanFusionException e);

    void onComplete(T response);
}
