/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). Only the members
 * that the screens call.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
