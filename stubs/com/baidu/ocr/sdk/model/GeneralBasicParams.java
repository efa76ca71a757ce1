/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). Only the members
 * that the screens call.
 */
package com.baidu.ocr.sdk.model;

public class GeneralBasicParams extends OcrRequestParams {

    /** No effect: the stand-in reads the text in the order the file gives it. */
    public void setDetectDirection(boolean detectDirection) {
    }
}
