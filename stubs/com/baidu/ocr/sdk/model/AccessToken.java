/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). Only the members
 * that the screens call.
 */
package com.baidu.ocr.sdk.model;

/** Never handed out here: the licence-file token is always refused. */
public class AccessToken {

    private String accessToken;

    /**
     * Nothing sets the field, so this gives null, where the SDK hands back the token string.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
