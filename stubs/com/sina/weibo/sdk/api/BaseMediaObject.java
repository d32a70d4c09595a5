// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.api.BaseMediaObject (common fields of a shared media item).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
}
