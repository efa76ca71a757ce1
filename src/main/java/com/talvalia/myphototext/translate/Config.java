/*
 * Collects the values one PicTranslate request reads. The fields are package-private, so
 * PicTranslate uses them directly. The credentials are fixed at construction; the rest are set by
 * the methods, any number of times.
 */
package com.talvalia.myphototext.translate;

/**
 * One picture-translation request: credentials, languages, picture and options.
 */
public class Config {

    final String appId;
    final String securityKey;
    String from;
    String to;
    String picPath;
    /**
     * Both stay 0 until set.
     */
    int erase;
    int paste;

    public Config(String appId, String securityKey) {
        this.appId = appId;
        this.securityKey = securityKey;
    }

    public void lang(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public void pic(String path) {
        this.picPath = path;
    }

    /** 1 erases the original text from the picture. */
    public void erase(int erase) {
        this.erase = erase;
    }

    /** 1 pastes the translated text onto the picture. */
    public void paste(int paste) {
        this.paste = paste;
    }
}
