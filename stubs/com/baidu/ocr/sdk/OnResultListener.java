/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). Only the members
 * that the screens call.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
