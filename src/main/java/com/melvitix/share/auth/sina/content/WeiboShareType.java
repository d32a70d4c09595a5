package com.melvitix.share.auth.sina.content;

/**
 * Text, Image, WebPage
 *
 */
public enum WeiboShareType {
    /**
     * text
     */
    TEXT("text"),

    /**
     * img
     */
    IMAGE("img"),

    /**
     * webpage
     */
    WEBPAGE("webpage");

    /**
     * constructor
     *
     * @param value the value
     */
    WeiboShareType(String value) {
        // Each constant keeps its short tag, for example IMAGE gives "img".
        this.value = value;
    }

    /**
     * get value
     *
     * @return the value
     */
    public String getValue() {
        // Returns the tag given in the constructor, not name(); WEBPAGE yields "webpage".
        return value;
    }

    /**
     * value
     */
    public String value;
}
