// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), a PDF renderer: a plain View that reads the document and draws one blank sheet per page, under the member names of the library.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint pagePaint = new Paint();
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;
    private int spacing;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Document from the app's assets. */
    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> getContext().getAssets().open(assetName));
    }

    /** Document from a file. */
    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    private void show(byte[] document, Configurator configurator) {
        String text = new String(document, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IllegalArgumentException("not a PDF document");
        }
        // Pages are counted by matching "/Type /Page" in the raw bytes, and onDraw paints only
        // blank white sheets, whereas the library parses and renders each page with Pdfium.
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        pageCount = pages;
        currentPage = Math.max(0, Math.min(configurator.defaultPage, pages - 1));
        swipeEnabled = configurator.swipeEnabled;
        swipeHorizontal = configurator.swipeHorizontal;
        spacing = configurator.spacing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        for (int page = currentPage; page < pageCount; page++) {
            int offset = (page - currentPage) * ((swipeHorizontal ? width : height) + spacing);
            if (swipeHorizontal) {
                canvas.drawRect(offset + spacing, spacing, offset + width - spacing, height - spacing, pagePaint);
            } else {
                canvas.drawRect(spacing, offset + spacing, width - spacing, offset + height - spacing, pagePaint);
            }
        }
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private boolean swipeEnabled = true;
        private boolean swipeHorizontal;
        private int spacing;

        Configurator(Source source) {
            this.source = source;
        }

        /** Page shown first. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Whether pages can be swiped. */
        public Configurator enableSwipe(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
            return this;
        }

        /** Pages side by side instead of one below the other. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Gap between pages, in px. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Reads and parses on the calling thread and throws on a failure; the library loads in the
         * background and reports errors to its onError listener instead.
         */
        public void load() {
            try (InputStream inputStream = source.open()) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                show(outputStream.toByteArray(), this);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the document", e);
            }
        }
    }
}
