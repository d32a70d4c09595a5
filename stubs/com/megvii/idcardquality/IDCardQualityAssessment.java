// Stand-in for the Megvii ID-card quality SDK com.megvii.idcardquality.IDCardQualityAssessment (a model-driven engine):
// a plain check that the guide rect lies in the frame and holds an image (not a blank area), then a crop of it.
package com.megvii.idcardquality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityAssessment {
    /** Least spread of luminance inside the rect for it to count as a card rather than a blank area. */
    private static final int MIN_LUMINANCE_RANGE = 32;

    private boolean initialised;

    private IDCardQualityAssessment() {
    }

    /** Loads the model; false when there is none. */
    public boolean init(Context context, byte[] model) {
        initialised = model != null && model.length > 0;
        return initialised;
    }

    public IDCardQualityResult getQuality(byte[] nv21, int width, int height, IDCardAttr.IDCardSide side, Rect rect) {
        IDCardAttr attr = new IDCardAttr(side);
        if (!initialised || nv21 == null || nv21.length < width * height * 3 / 2) {
            return new IDCardQualityResult(IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_UNKNOWN, attr, null);
        }
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.right > width || rect.bottom > height
                || rect.width() <= 0 || rect.height() <= 0) {
            return new IDCardQualityResult(IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND, attr, null);
        }
        int cropWidth = rect.width();
        int cropHeight = rect.height();
        int[] pixels = new int[cropWidth * cropHeight];
        int frameSize = width * height;
        int minLuminance = 255;
        int maxLuminance = 0;
        for (int y = 0; y < cropHeight; y++) {
            int row = rect.top + y;
            for (int x = 0; x < cropWidth; x++) {
                int column = rect.left + x;
                int luminance = nv21[row * width + column] & 0xff;
                int uvIndex = frameSize + (row >> 1) * width + (column & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp(luminance + (int) (1.402f * v));
                int g = clamp(luminance - (int) (0.344f * u + 0.714f * v));
                int b = clamp(luminance + (int) (1.772f * u));
                pixels[y * cropWidth + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                minLuminance = Math.min(minLuminance, luminance);
                maxLuminance = Math.max(maxLuminance, luminance);
            }
        }
        if (maxLuminance - minLuminance < MIN_LUMINANCE_RANGE) {
            return new IDCardQualityResult(IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTIDCARD, attr, null);
        }
        Bitmap card = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        card.setPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);
        return new IDCardQualityResult(IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_SUCCESS, attr, card);
    }

    public void release() {
        initialised = false;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** Shadow and highlight checks are part of the vendor's model; this plain check has neither. */
    public static class Builder {
        public Builder setIsIgnoreShadow(boolean ignoreShadow) {
            return this;
        }

        public Builder setIsIgnoreHighlight(boolean ignoreHighlight) {
            return this;
        }

        public IDCardQualityAssessment build() {
            return new IDCardQualityAssessment();
        }
    }
}
