/*
 * Immutable world name, account and level, all strings; GameUserEvent writes them as wod, gid and
 * lev, skipping empty ones.
 */
package com.tencent.stat;

/**
 * 游戏用户：getAccount() 账号（gid），getLevel() 等级（lev），getWorldName() 区服（wod）。
 */
public class StatGameUser {
    private final String worldName;
    private final String account;
    private final String level;

    /**
     * The argument order is world, account, level.
     */
    public StatGameUser(String worldName, String account, String level) {
        this.worldName = worldName;
        this.account = account;
        this.level = level;
    }

    public String getAccount() {
        return account;
    }

    public String getLevel() {
        return level;
    }

    public String getWorldName() {
        return worldName;
    }
}
