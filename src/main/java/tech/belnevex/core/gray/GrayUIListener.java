package tech.belnevex.core.gray;

/**
 * The app's own gray-update download UI, used instead of GrayProgressDialog when set through
 * Engine.initGrayListener.
 */
public interface GrayUIListener {
    /**
     * Show the download UI; max is the progress that means done (100).
     */
    void showDownloadDialog(int max);

    /**
     * Download progress, 0..100.
     */
    void grayDownLoadFileProgress(int progress);

    /**
     * The download is done; close the UI.
     */
    void stopDownloadDialog();
}
