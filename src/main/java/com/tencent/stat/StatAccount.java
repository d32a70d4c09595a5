/*
 * Immutable pair of an account string and an account type, which the account event writes as qq
 * and acc.
 */
package com.tencent.stat;

/**
 * 用户账号：getAccount() 账号（qq），getAccountType() 账号类型（acc）。
 */
public class StatAccount {
    private final String account;
    private final int type;

    public StatAccount(String account, int type) {
        this.account = account;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return type;
    }
}
