/*
 * Builds, in code, a frame with a horizontal progress bar across the top and a close area at the
 * top right. The close area is a container holding a 30 dp image whose clicks go to a listener set
 * later, and callers may empty it and add their own view. Setters change the bar's visibility,
 * colours, height and progress, and the close area's image, background and visibility, each acting
 * on the views made in the constructor.
 */
package tech.belnevex.core.rightbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The bar a page lays over the top of its content: a thin load-progress bar across the width and
 * a close button at the right whose container an app template may fill with its own view.
 */
public class RightBar extends FrameLayout {

    public interface RightItemClickListener {
        void onRightItemClick();
    }

    private final ProgressBar progressBar;
    private final FrameLayout closeViewContainer;
    private final ImageView closeImageView;
    /**
     * May be null; clicks on the close image are ignored until it is set.
     */
    private RightItemClickListener rightItemClickListener;

    public RightBar(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Progress runs from 0 to 100, so setProgress(50) fills half the bar.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(4), Gravity.TOP));

        closeViewContainer = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        containerParams.topMargin = dpToPx(10);
        containerParams.rightMargin = dpToPx(10);
        addView(closeViewContainer, containerParams);

        closeImageView = new ImageView(context);
        closeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightItemClickListener != null) {
                    rightItemClickListener.onRightItemClick();
                }
            }
        });
        // The click listener belongs to closeImageView, so a view that replaces it after
        // clearCloseViewContainer() does not reach rightItemClickListener unless it is given its
        // own.
        closeViewContainer.addView(closeImageView, new LayoutParams(dpToPx(30), dpToPx(30)));
    }

    private int dpToPx(float dp) {
        // The int cast truncates: at density 2.75, 10 dp gives 27.5, so 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform's status-bar dimension by name; if the resource is absent the id
        // is 0 and the height is reported as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public ViewGroup getCloseViewContainer() {
        return closeViewContainer;
    }

    public ImageView getCloseImageView() {
        return closeImageView;
    }

    /**
     * Empties the close area so that an app template can put its own close view there.
     */
    public void clearCloseViewContainer() {
        closeViewContainer.removeAllViews();
    }

    public void setCloseImage(int resId) {
        // A resource id of 0 means no image, so the current one is kept.
        if (resId != 0) {
            closeImageView.setImageResource(resId);
        }
    }

    public void setRightBackground(int resId) {
        if (resId != 0) {
            closeViewContainer.setBackgroundResource(resId);
        }
    }

    public void setRightItemClickListener(RightItemClickListener listener) {
        this.rightItemClickListener = listener;
    }

    public void setRightCloseBtnVisibility(boolean visible) {
        closeViewContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressBarColors(int backgroundColor, int progressColor) {
        // Layer 0 fills the whole track; layer 1 is clipped from the start edge by the progress
        // level, so at progress 30 only the first 30 percent shows.
        Drawable[] layers = {new ColorDrawable(backgroundColor), new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL)};
        LayerDrawable drawable = new LayerDrawable(layers);
        // ProgressBar looks up its layers by these standard ids to apply the progress level.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(drawable);
    }

    /**
     * Bar height in dp.
     */
    public void setProgressBarParams(int height) {
        // The constructor added the bar with layout params, so they are non-null here; only the
        // height changes, and the width stays MATCH_PARENT.
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.height = dpToPx(height);
        progressBar.setLayoutParams(params);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
