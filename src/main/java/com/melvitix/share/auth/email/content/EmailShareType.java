/*
 * Kinds of email content; TEXT is the only one and carries the string "text".
 */
package com.melvitix.share.auth.email.content;

public enum EmailShareType {
     TEXT("text");
    public String value;

    EmailShareType(String value) {
        this.value = value;
    }
     public String getValue() {
        return value;
    }
}
