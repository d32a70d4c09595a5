/*
 * Detects screenshots by watching the internal and external image tables of the media store and
 * checking the newest row after each change. The observers run on the main looper. Each change
 * queries the row with the largest DATE_ADDED and keeps it only if it was added after listening
 * started, is within ten seconds of now, and its path or display name contains a keyword. The
 * listener is called once per distinct path, since one screenshot fires several changes.
 * startListen and stopListen pair up; stopListen also forgets the last reported path.
 */
package com.jallenia.customera.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Locale;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 截屏监听：观察媒体库图片的新增，路径或文件名含截屏关键字且刚刚生成的图片视为一次截屏
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";

    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /**
     * Matched against lower-cased text, so every entry must itself be lower case.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    /**
     * 只认与当前时间相差不超过 10 秒的图片
     */
    private static final long MAX_COST_TIME = 10 * 1000;

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    /**
     * Wall-clock milliseconds at startListen; rows added earlier are ignored.
     */
    private long mStartListenTime;
    private String lastShotPath;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    /**
     * 开始监听，重复调用不重复注册
     */
    public void startListen() {
        // The external observer stands as the marker for both, since the two are set together.
        if (mExternalObserver != null) {
            return;
        }
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        ContentResolver resolver = mContext.getContentResolver();
        if (mInternalObserver != null) {
            resolver.unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            resolver.unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        lastShotPath = null;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorted newest first and only the first row is read, so a change to any row leads to
            // a look at the newest image.
            cursor = mContext.getContentResolver().query(contentUri, MEDIA_PROJECTIONS, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            // DATE_ADDED is in seconds, so it is scaled to milliseconds to compare with the clock.
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            handleMediaRowData(path, name, dateAdded);
        } catch (Exception e) {
            MADPLogger.e(TAG, "query media error :" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, String name, long dateAdded) {
        // 监听开始前的图片与过久的图片都不是这次的截屏（DATE_ADDED 精确到秒）
        if (dateAdded < mStartListenTime - 1000
                || Math.abs(System.currentTimeMillis() - dateAdded) > MAX_COST_TIME) {
            // Example: listening started at 10,000,500 ms and a row with DATE_ADDED 10,000 s gives
            // 10,000,000 ms, within the 1 s slack, so it is kept; a row 11 s away from now is
            // dropped.
            return;
        }
        // Either the path or the display name may carry the keyword.
        if (!isScreenShot(path) && !isScreenShot(name)) {
            return;
        }
        // 同一张截屏会触发多次 onChange
        if (TextUtils.isEmpty(path) || path.equals(lastShotPath)) {
            return;
        }
        lastShotPath = path;
        MADPLogger.d(TAG, "screen shot : " + path);
        if (mListener != null) {
            // Runs on the main thread, because the observers deliver changes on the main looper
            // handler.
            mListener.onShot(path);
        }
    }

    private static boolean isScreenShot(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri) {
            // Changes arrive on the main thread, so the query runs there and lastShotPath is only
            // touched from that one thread.
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
