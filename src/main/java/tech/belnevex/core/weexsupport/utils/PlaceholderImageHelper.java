package tech.belnevex.core.weexsupport.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;

/**
 * Shows a page's placeholder image in the ImageView that the page lays over its content while it
 * loads. The image fills the content unless a width and height (px) are given; a logo
 * (isLogo "true") is drawn at its dp size, centred at the bottom with its bottom margin.
 */
public class PlaceholderImageHelper {

    private static final String TAG = "PlaceholderImageHelper";

    /**
     * image holds the file's bytes; name is its file name (a ".gif" is played as an animation).
     */
    public static void applyPlaceholderBytes(Context context, ImageView imageView, byte[] image, String name, String width, String height,
                                             String logoBottomMarginDP, String isLogo, String logoWidthDP, String logoHeightDP) {
        if (imageView == null || image == null || image.length == 0) {
            return;
        }
        if (context == null) {
            context = imageView.getContext();
        }
        if ("true".equals(isLogo)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(context, logoWidthDP), dpToPx(context, logoHeightDP), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = Math.max(0, dpToPx(context, logoBottomMarginDP));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            applySize(imageView, width, height);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (name != null && name.toLowerCase().endsWith(".gif")) {
            Glide.with(imageView).asGif().load(image).into(imageView);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            MADPLogger.d(TAG, "applyPlaceholderBytes::not an image: " + name);
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * drawableId is a drawable of the app; scaleType names an ImageView.ScaleType, e.g.
     * "centerCrop" or "fitXY" (default FIT_XY).
     */
    public static void applyPlaceholderResource(Context context, ImageView imageView, String width, String height, String scaleType, int drawableId) {
        if (imageView == null || drawableId == 0) {
            return;
        }
        applySize(imageView, width, height);
        imageView.setScaleType(parseScaleType(scaleType));
        imageView.setImageResource(drawableId);
    }

    private static void applySize(ImageView imageView, String width, String height) {
        int w = NumberParser.parseIntOr(width, 0);
        int h = NumberParser.parseIntOr(height, 0);
        if (w > 0 && h > 0) {
            imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
        } else {
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static ImageView.ScaleType parseScaleType(String scaleType) {
        if (!TextUtils.isEmpty(scaleType)) {
            String wanted = scaleType.replace("_", "");
            for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
                if (type.name().replace("_", "").equalsIgnoreCase(wanted)) {
                    return type;
                }
            }
        }
        return ImageView.ScaleType.FIT_XY;
    }

    /**
     * A dp value as text to px; empty or unparseable text gives WRAP_CONTENT.
     */
    private static int dpToPx(Context context, String dp) {
        float value = NumberParser.parseFloatOr(dp, -1f);
        if (value < 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
