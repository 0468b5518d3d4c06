/*
 * Downloads one patch library from the URL in a SoUpdateInfo to a local path, resuming from the
 * current file length when the server allows it. run makes one download attempt. On success,
 * onResult receives the local path; a failed attempt is retried up to three more times before
 * onFinish is called. If the URL or path is empty, or the file is already present, the method
 * returns early without any callback.
 */
package com.tencent.msdk.hotfix;

import android.text.TextUtils;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.h.callback.DownloadCallback;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;
import com.tencent.msdk.tools.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * so补丁下载
 */

public class HotfixDownloader implements Runnable {
    private DownloadCallback callback;

    private String soUrl; //新版本so下载地址
    private String localFilePath; //新版本so下载到本地so地址

    /**
     * Counts the retries already made. It is never reset, so a reused instance starts with fewer
     * retries left.
     */
    private int retryCount = 0; //重试次数

    private SoUpdateInfo hotfixInfo;

    public HotfixDownloader(SoUpdateInfo hotfixInfo, String localFilePath,DownloadCallback downloadCallback) {
        this.soUrl = hotfixInfo.getSoURL();
        this.localFilePath = localFilePath;
        this.callback = downloadCallback;
        this.hotfixInfo = hotfixInfo;
    }


    private void download() {

        MLog.i("<hotfix>soURl:" + soUrl + " localFilePath:" + localFilePath);
        if(TextUtils.isEmpty(soUrl) || TextUtils.isEmpty(localFilePath)){
            return;
        }
        final int DOWNLOAD_SUCCESS = 1;
        final int DOWNLOAD_FILE_ERROR = 2;
        final int DOWNLOAD_EXCEPTION = 3;

        // If HotfixUtil.isSoExistLocal finds the file already present, nothing is downloaded and
        // no callback fires.
        if(HotfixUtil.isSoExistLocal(this.hotfixInfo))
        {
            MLog.i("<hotfix>download file already finish right");
            return;
        }

        int downloadResult = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection conn = null;
        try {
            File localFile = new File(localFilePath);
            // The bytes already on disk become the resume offset. A missing file has length 0, so
            // the request then asks for the whole file.
            long startOffset = localFile.length();
            URL url = new URL(soUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // Asks for the bytes from startOffset onward, for example "bytes=4096-" after 4096
            // bytes were saved; the response status shows whether the server honoured it.
            conn.setRequestProperty("RANGE", "bytes=" + (startOffset) + "-");
            conn.connect();

            int code = conn.getResponseCode();

            MLog.i("<hotfix>startOffset:" + startOffset + "getResponseCode:" + code);


            switch (code) {
                // Status 200 means the whole file was sent, so the local file is truncated and
                // written from the start.
                case HttpURLConnection.HTTP_OK:
                    byte[] buffer = new byte[1024 * 4];
                    int len = -1;
                    bis = new BufferedInputStream(conn.getInputStream());
                    bos = new BufferedOutputStream(new FileOutputStream(localFile));
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                    downloadResult = DOWNLOAD_SUCCESS;
                    break;
                // Status 206 means only the remainder was sent, so it is written after the old
                // end. Mode "rwd" writes each chunk's content to storage synchronously.
                case HttpURLConnection.HTTP_PARTIAL: //断点续传任务下载
                    randomAccessFile = new RandomAccessFile(localFilePath, "rwd");
                    randomAccessFile.seek(startOffset);
                    byte[] buffer1 = new byte[1024 * 4];
                    bis = new BufferedInputStream(conn.getInputStream());
                    int leng = -1;
                    while ((leng = bis.read(buffer1)) != -1) {
                        randomAccessFile.write(buffer1, 0, leng);
                    }
                    downloadResult = DOWNLOAD_SUCCESS;
                    break;
                // Any other status, such as 416 when the saved bytes do not fit the requested
                // range, leads below to deleting the partial file, so the retry starts from zero.
                default:
                    downloadResult = DOWNLOAD_FILE_ERROR;
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            MLog.i("<hotfix>catch Exception");
            downloadResult = DOWNLOAD_EXCEPTION;

        }finally {
            MLog.i("<hotfix>finally");
            // Streams and the connection are released before the result is acted on, so a retry
            // opens them again from scratch.
            closeStreams(bis,bos,randomAccessFile);
            if (conn != null) {
                conn.disconnect();
            }
        }

        switch (downloadResult) {
            case DOWNLOAD_SUCCESS:
                notifySuccess();
                break;
            case DOWNLOAD_FILE_ERROR:
                MLog.i("<hotfix>delete download files");
                if (!FileUtils.delFiles(new File(localFilePath))) {
                    MLog.i("<hotfix>delete download files fail");
                }
                retry();
                break;
            case DOWNLOAD_EXCEPTION:
                retry();
                break;
            default:
                break;

        }

    }


    private void closeStreams(BufferedInputStream bis,BufferedOutputStream bos,RandomAccessFile randomAccessFile)  {

        MLog.i("<hotfix>bis，bos, randomAccessFile close");
        try {
            if (bis != null) {
                bis.close();
            }

            if (bos != null) {
                bos.close();
            }

            if (randomAccessFile != null) {

                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            MLog.i("<hotfix>bis，bos, randomAccessFile close IOException");
        }

    }

    private void notifySuccess() {
        MLog.i("<hotfix>downloadSuccess");
        if (callback != null) {
            callback.onResult(localFilePath);
        }

    }

    @Override
    public void run() {
        download();
    }

    private void retry() {
        MLog.i("<hotfix>downloadFail retryTimes:" + retryCount);
        // The post-increment compares the old value: at 0, 1 and 2 another attempt runs, and at 3
        // onFinish is called, so there are at most four attempts. Retries call download again on
        // the same thread without waiting.
        if (retryCount++ >= 3) {
            if (callback != null) {
                callback.onFinish();
            }
        } else {

            download();
        }
    }


}
