/*
 * Plain record of one video's download. LeDownloadManager saves it as JSON and shares the same
 * object with its download threads and observers. Download threads write state, progress and
 * length while the main thread reads them.
 */
package com.lecloud.download.info;

import com.lecloud.common.entity.VideoRateType;

import java.util.EnumMap;
import java.util.Map;

/**
 * 一个视频的下载记录. State: 0 waiting, 1 downloading, 2 stopped, 3 completed, 4 failed.
 */
public class LeDownloadInfo {

    private String uu;
    private String vu;
    private String downloadUrl;
    private String fileName;
    /** the *.temp file until the download completes, then the file */
    private String fileSavePath;
    /**
     * volatile because stopDownload writes it on one thread while the download thread's loop tests
     * it before every block. Without it, that loop might not see a stop.
     */
    private volatile int downloadState;
    private long progress;
    private long fileLength;
    /**
     * transient, so Gson leaves it out of the saved JSON and rate URLs live only in memory.
     * EnumMap keeps one URL per rate, and a later put replaces the earlier one.
     */
    private transient Map<VideoRateType, String> rateUrls = new EnumMap<VideoRateType, String>(VideoRateType.class);

    public String getUu() {
        return uu;
    }

    public void setUu(String uu) {
        this.uu = uu;
    }

    public String getVu() {
        return vu;
    }

    public void setVu(String vu) {
        this.vu = vu;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /** bytes written */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** bytes in all, 0 while unknown */
    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void putVedioRateUrl(VideoRateType rateType, String url) {
        rateUrls.put(rateType, url);
    }

    public String getVedioRateUrl(VideoRateType rateType) {
        return rateUrls.get(rateType);
    }
}
