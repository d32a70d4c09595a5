package com.tencent.stat;

/**
 * 用户账号：a() 账号（qq），b() 账号类型（acc）。
 */
public class StatAccount {
    private final String account;
    private final int type;

    public StatAccount(String account, int type) {
        this.account = account;
        this.type = type;
    }

    public String a() {
        return account;
    }

    public int b() {
        return type;
    }
}
