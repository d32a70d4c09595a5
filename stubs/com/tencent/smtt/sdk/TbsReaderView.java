// Stand-in for the Tencent X5 file reader view com.tencent.smtt.sdk.TbsReaderView (the served tbssdk jar's class
// always throws "Current SDK not support TbsReaderView" from its constructor). A reader needs an X5 core
// on the phone (QbSdk); without one no type is supported and the caller previews the file its own way.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_TEMP_PATH = "tempPath";

    private static final List<String> READER_TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx",
            "pdf", "txt", "epub");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String filePath;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context.getApplicationContext());
        setWillNotDraw(false);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Whether the X5 core on this phone can read files of this type. */
    public static boolean isSupportExt(Context context, String ext) {
        return QbSdk.isTbsCoreInited() && ext != null && READER_TYPES.contains(ext.toLowerCase(Locale.ROOT));
    }

    /** Prepares the reader for the type; false when it cannot read it. */
    public boolean preOpen(String ext, boolean downloadPlugin) {
        return isSupportExt(getContext(), ext);
    }

    /** Shows the file named by the bundle's filePath. */
    public void openFile(Bundle bundle) {
        filePath = bundle.getString(KEY_FILE_PATH);
        invalidate();
    }

    public void onStop() {
        filePath = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (filePath != null) {
            canvas.drawText(new File(filePath).getName(), paint.getTextSize(), 2 * paint.getTextSize(), paint);
        }
    }
}
