/*
 * Opens the first back-facing camera, or camera 0 when there is none, and sets the preview size
 * closest in pixel count to 1920x1080, auto focus if supported, and a display orientation matching
 * the screen rotation. The camera and the chosen size stay in public fields. openCamera must run
 * first: getLayoutParam, startPreview, setPreviewCallback and autoFocus rely on the values it
 * sets. closeCamera releases the camera and nulls mCamera, so later calls do nothing until it is
 * opened again. isVertical, fixed at construction, decides whether the preview fills the screen's
 * width or its height.
 */
package com.jallenia.customera.utils;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * 后置摄像头的打开、预览与关闭（android.hardware.Camera）
 */
public class ICamera {

    /**
     * The target is compared by area only, 1920 * 1080 = 2,073,600 pixels, not by aspect ratio.
     */
    private static final int PREFERRED_WIDTH = 1920;
    private static final int PREFERRED_HEIGHT = 1080;

    public Camera mCamera;
    /**
     * 预览尺寸（传感器横向的宽高）
     */
    public int cameraWidth;
    public int cameraHeight;

    private final boolean isVertical;
    /**
     * Recorded by openCamera and read by getCameraAngle; it is 0 until a camera has been opened.
     */
    private int cameraId;

    public ICamera(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * 打开后置摄像头并设置预览尺寸、方向与对焦，失败返回 null
     */
    public Camera openCamera(Activity activity) {
        try {
            // Reset so that camera 0 is opened when no back-facing camera is found.
            cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            // Camera.open throws if the camera is busy or cannot be opened; the catch below
            // releases anything half set up and returns null.
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = getNearestSize(params.getSupportedPreviewSizes());
            // size is null only when the supported list is null; the camera's current preview size
            // is then kept and recorded.
            if (size != null) {
                cameraWidth = size.width;
                cameraHeight = size.height;
                params.setPreviewSize(cameraWidth, cameraHeight);
            } else {
                Camera.Size previewSize = params.getPreviewSize();
                cameraWidth = previewSize.width;
                cameraHeight = previewSize.height;
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Orientation is set before setParameters; for the back camera it is the angle that
            // getCameraAngle works out for the current screen rotation.
            mCamera.setDisplayOrientation(getCameraAngle(activity));
            mCamera.setParameters(params);
            return mCamera;
        } catch (Exception e) {
            closeCamera();
            return null;
        }
    }

    private Camera.Size getNearestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size nearest = null;
        long nearestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Areas are computed in long. Example: 1280x720 = 921,600 is 1,152,000 away, while
            // 1920x1080 is 0 away and wins; on a tie the earlier size stays, because the test is
            // strict.
            long diff = Math.abs((long) size.width * size.height - (long) PREFERRED_WIDTH * PREFERRED_HEIGHT);
            if (diff < nearestDiff) {
                nearestDiff = diff;
                nearest = size;
            }
        }
        return nearest;
    }

    /**
     * 按预览宽高比铺满屏幕宽（竖屏）或屏幕高（横屏）
     */
    public RelativeLayout.LayoutParams getLayoutParam(Activity activity) {
        // Preview sizes are landscape, so in portrait the height is width * cameraWidth /
        // cameraHeight: a 1080 px wide screen with a 1920x1080 preview gives 1080 * 1920 / 1080 =
        // 1920. Integer division truncates, and before any camera is opened (cameraHeight 0) the
        // full screen size is used.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int width;
        int height;
        if (isVertical) {
            width = displayMetrics.widthPixels;
            height = cameraHeight == 0 ? displayMetrics.heightPixels : width * cameraWidth / cameraHeight;
        } else {
            height = displayMetrics.heightPixels;
            width = cameraHeight == 0 ? displayMetrics.widthPixels : height * cameraWidth / cameraHeight;
        }
        return new RelativeLayout.LayoutParams(width, height);
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            // The texture must be attached before startPreview; on an IOException the trace is
            // printed and preview does not start.
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void closeCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview callback is cleared before stopping, so no frames are delivered to it
            // during release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set to null even if release threw, so the next close or preview call is a no-op.
        mCamera = null;
    }

    public void autoFocus() {
        if (mCamera != null) {
            // No callback is given, so whether focusing succeeded is not reported.
            mCamera.autoFocus(null);
        }
    }

    /**
     * 让画面正立所需的顺时针旋转角度（0/90/180/270）
     */
    public int getCameraAngle(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the camera chosen by openCamera through cameraId.
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is taken and reversed: orientation 270 at
            // rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera with orientation 90 gives 90 at rotation 0 and (90 - 90 + 360) % 360 = 0
        // at rotation 90.
        return (info.orientation - degrees + 360) % 360;
    }
}
