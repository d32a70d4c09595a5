package com.tencent.stat;

/**
 * 游戏用户：b() 账号（gid），c() 等级（lev），d() 区服（wod）。
 */
public class StatGameUser {
    private final String worldName;
    private final String account;
    private final String level;

    public StatGameUser(String worldName, String account, String level) {
        this.worldName = worldName;
        this.account = account;
        this.level = level;
    }

    public String b() {
        return account;
    }

    public String c() {
        return level;
    }

    public String d() {
        return worldName;
    }
}
