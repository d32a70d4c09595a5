package com.tencent.stat.a;

import com.tencent.stat.StatGameUser;
import com.tencent.stat.common.q;

import org.json.JSONObject;

/**
 * 统计用户游戏事件
 */
public class g extends e {
    public StatGameUser m;

    /**
     * 判断类型
     *
     * @return {@link f}
     */
    @Override
    public f a() {
        return f.MTA_GAME_USER;
    }

    /**
     * 获取用户游戏属性
     */
    @Override
    public boolean a(JSONObject json) {
        // Without a game user nothing is written, and b() in e then returns false as well.
        if (m == null) {
            return false;
        }

        q.a(json, "wod", m.d());
        q.a(json, "gid", m.b());
        q.a(json, "lev", m.c());
        return true;
    }

    protected g() {
        super(null, 0, null);
    }
}
