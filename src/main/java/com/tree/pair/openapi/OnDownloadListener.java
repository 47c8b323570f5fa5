package com.tree.pair.openapi;

import java.io.File;

/**
 * 下载文件的回调接口函数
 *
 */
public interface OnDownloadListener {

    /**
     * 下载进度的回调函数
     *
     * @param progress       进度
     * @param currentBytes   已下载的大小
     * @param totalBytes     总大小
     * @param intervalSizeBy 进度增量大小
     */
    void onProgress(int progress, long currentBytes, long totalBytes, long intervalSizeBy);

    /**
     * 下载成功以后的回调函数
     *
     * @param file 下载的文件描述
     */
    void onSuccess(File file);

    /**
     * 文件正在等待下载的回调函数
     */
    void onWaiting();

    /**
     * 文件下载失败的回调函数
     *
     * @param errorCode  错误码
     * @param errorMsg   失败的所带的信息
     */
    void onFailure(String errorCode, String errorMsg);
}
