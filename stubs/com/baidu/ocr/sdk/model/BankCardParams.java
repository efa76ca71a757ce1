/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). Only the members
 * that the screens call.
 */
package com.baidu.ocr.sdk.model;

public class BankCardParams extends OcrRequestParams {
}
