/*
 * Receives progress, the output path on success, or failure from one video job.
 */
package com.brideria.unvemodule;

/**
 * 视频处理回调
 */
public interface YGVECallBack {

    void onProgress(int percent);

    void onSuccess(String path);

    void onFailure();
}
