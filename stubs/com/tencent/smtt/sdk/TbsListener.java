// Stand-in for the Tencent X5 core download/install listener com.tencent.smtt.sdk.TbsListener.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int progress);
}
