package com.lecloud.common.plugin;

/**
 * What the player asks of a download centre.
 */
public interface DonwloadPlugin {

    void setDownloadRateText(String rateText);

    /**
     * Each method except setDownloadRateText names the video by its vu.
     */
    void downloadVideo(String userKey, String uu, String vu);

    String getDownloadFilePath(String vu);

    boolean isDownloadCompleted(String vu);
}
