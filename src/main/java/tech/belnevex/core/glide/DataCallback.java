/*
 * Single-method callback that passes a fetched result on as an untyped Object.
 */
package tech.belnevex.core.glide;

/**
 * 回调取数据
 */
public interface DataCallback {
    void onResult(Object data);
}
