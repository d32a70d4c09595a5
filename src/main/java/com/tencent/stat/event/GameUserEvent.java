package com.tencent.stat.event;

import com.tencent.stat.StatGameUser;
import com.tencent.stat.common.JsonUtil;

import org.json.JSONObject;

/**
 * 统计用户游戏事件
 */
public class GameUserEvent extends Event {
    public StatGameUser gameUser;

    /**
     * 判断类型
     *
     * @return {@link EventType}
     */
    @Override
    public EventType getType() {
        return EventType.MTA_GAME_USER;
    }

    /**
     * 获取用户游戏属性
     */
    @Override
    public boolean writePayload(JSONObject json) {
        // Without a game user nothing is written, and encode() in Event then returns false as well.
        if (gameUser == null) {
            return false;
        }

        JsonUtil.putIfNotEmpty(json, "wod", gameUser.getWorldName());
        JsonUtil.putIfNotEmpty(json, "gid", gameUser.getAccount());
        JsonUtil.putIfNotEmpty(json, "lev", gameUser.getLevel());
        return true;
    }

    protected GameUserEvent() {
        super(null, 0, null);
    }
}
