/*
 * Background task that polls an Environ's "worker_downloadpers" value and shows it as download
 * progress. The progress goes either to its own GrayProgressDialog or, when a GrayUIListener is
 * given, to that listener. doInBackground loops until the task is cancelled or the Environ is
 * null, so a value of 100 has to cancel the task. The dialog listener or updateProgress does that
 * cancelling.
 */
package tech.belnevex.core.gray;

import android.os.AsyncTask;
import android.text.TextUtils;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;

public class GrayDownloadTask extends AsyncTask {

    private boolean showDialog;
    private GrayUIListener listener;
    private GrayProgressDialog progressDialog;

    public GrayDownloadTask(boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    protected  Object doInBackground(Object[] objects) {
        // The first execute argument is the Environ to poll.
        return pollDownloadProgress((Environ[]) objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With showDialog false nothing is shown at start, though updates still reach the listener
        // if one is set.
        if(showDialog){
            if(listener==null){
                // Built on the activity that AppManagerDelegate reports as current.
                progressDialog = new GrayProgressDialog(AppManagerDelegate.getInstance().currentActivity());
                progressDialog.setDialogTitle("正在更新,请稍后...");
                progressDialog.setProgressMode(true);
                progressDialog.setProgressListener(new MADPNumberProgressBar.ProgressBarListener() {
                    @Override
                    public void onProgressChange(int value, int max) {
                        // The bar's max is 100, set in GrayProgressDialog.initViews, so this fires
                        // at 100 percent and stops the poll loop through cancel.
                        if (value == max) {
                            progressDialog.dismiss();
                            cancel(true);
                        }
                    }

                    @Override
                    public void onProgressFinish(int value) {
                        progressDialog.dismiss();
                        cancel(true);
                    }
                });
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }else{
                // The listener path passes 100 to showDownloadDialog.
                listener.showDownloadDialog(100);
            }
        }
    }

    @Override
    protected  void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

    protected Integer  pollDownloadProgress(Environ... envs) {
        // Only a cancel or a null first Environ ends this loop.
        while (envs[0] != null && !isCancelled()) {
            if (!TextUtils.isEmpty(envs[0].getEnv("worker_downloadpers"))) {
                // A non-numeric value makes parseInt throw NumberFormatException, which ends
                // doInBackground.
                int downloadPers = Integer.parseInt(envs[0].getEnv("worker_downloadpers"));
                publishProgress(new Integer[]{downloadPers});
                try {
                    // A new value is published at most about every 500 ms.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
        // The result is always 0.
        return 0;
    }


    public GrayDownloadTask(boolean showDialog, GrayUIListener listener) {
        this.showDialog = showDialog;
        this.listener = listener;
    }

    /**
     * Runs on the UI thread through onProgressUpdate.
     */
    protected void updateProgress(Integer... values) {
        MADPLogger.d("Gray Download onProgressUpdate :: progress >> " + values[0]);
        if (listener == null) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        } else {
            // At exactly 100 the task is cancelled and the listener's dialog stopped, and the
            // listener still receives 100 on the next line.
            if (100 == values[0]) {
                cancel(true);
                listener.stopDownloadDialog();
            }
            listener.grayDownLoadFileProgress(values[0]);
        }
    }
}
