/*
 * Callbacks through which a download reports completion, progress and cancellation.
 */
package com.solrovo.inter;

/**
 * @des 下载APK接口返回
 */
public interface DownLoadListener {

    void onDone(boolean isFailed, int error);

    void onPercentUpdate(int percent);

    void onCancel();
}
