/*
 * Tracks download records and runs at most maxThread of them at once, each on its own thread,
 * saving the whole list as JSON in SharedPreferences after changes. A record goes from waiting to
 * running to completed or failed, and stopping moves a waiting or running one to stopped.
 * schedule() runs after changes that can start or free a slot, and each download thread calls it
 * once more as it ends. A running thread checks its record's state between blocks, so a download
 * is stopped by changing that state. Observers get progress, success and failure through a
 * main-looper handler.
 */
package com.lecloud.download.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理: one record per video, at most maxThread downloads at a time, each writing its *.temp
 * file and renaming it when done. The records are kept in SharedPreferences across restarts.
 */
public class LeDownloadManager {

    private static final String TAG = "LeDownloadManager";
    private static final String PREFS = "le_download";
    private static final String KEY_LIST = "download_list";
    private static final String TEMP = ".temp";

    private final SharedPreferences prefs;
    private final List<LeDownloadInfo> infos = new CopyOnWriteArrayList<LeDownloadInfo>();
    private final List<LeDownloadObserver> observers = new CopyOnWriteArrayList<LeDownloadObserver>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxThread = 3;

    /**
     * Reads the saved list, or "[]" when nothing was saved. No thread starts here, and since no
     * loaded record is left waiting, each one restarts only through resumeDownload.
     */
    LeDownloadManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<LeDownloadInfo> saved = new Gson().fromJson(prefs.getString(KEY_LIST, "[]"),
                new TypeToken<List<LeDownloadInfo>>() {}.getType());
        for (LeDownloadInfo info : saved) {
            // 上次退出时未完成的任务置为停止
            if (info.getDownloadState() == 0 || info.getDownloadState() == 1) {
                info.setDownloadState(2);
            }
            infos.add(info);
        }
    }

    public LeDownloadInfo findDownloadInfo(String vu) {
        for (LeDownloadInfo info : infos) {
            if (info.getVu() != null && info.getVu().equals(vu)) {
                return info;
            }
        }
        return null;
    }

    public List<LeDownloadObserver> getDownloadObserver() {
        return observers;
    }

    public void registerDownloadObserver(LeDownloadObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDownloadObserver(LeDownloadObserver observer) {
        observers.remove(observer);
    }

    /**
     * No record with the same vu is looked for, so a second call appends another record and
     * findDownloadInfo keeps returning the earlier one. Bytes go to tempSavePath, and a trailing
     * ".temp" is removed by renaming when the download completes.
     */
    public void addDownload(String uu, String vu, String url, String tempSavePath, String name) {
        LeDownloadInfo info = newInfo(uu, vu, url, tempSavePath, name);
        info.setDownloadState(0);
        infos.add(info);
        backupDownloadInfoList();
        schedule();
    }

    /** 文件已存在: record it as completed */
    public void exsitDownloadFileUpdateDB(String uu, String vu, String url, String savePath, String name, long size) {
        // No thread is started: the record is created as completed, with progress and length both
        // set to size, then saved, and success is posted.
        final LeDownloadInfo info = newInfo(uu, vu, url, savePath, name);
        info.setDownloadState(3);
        info.setProgress(size);
        info.setFileLength(size);
        infos.add(info);
        backupDownloadInfoList();
        notifySuccess(info);
    }

    private void notifySuccess(final LeDownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LeDownloadObserver observer : observers) {
                    observer.onDownloadSuccess(info);
                }
            }
        });
    }

    private static LeDownloadInfo newInfo(String uu, String vu, String url, String savePath, String name) {
        LeDownloadInfo info = new LeDownloadInfo();
        info.setUu(uu);
        info.setVu(vu);
        info.setDownloadUrl(url);
        info.setFileSavePath(savePath);
        info.setFileName(name);
        return info;
    }

    /**
     * Only stopped or failed records go back to waiting. A partial file is continued, because
     * download() requests a byte range from the file's current length. retryDownload follows the
     * same rule.
     */
    public void resumeDownload(LeDownloadInfo info) {
        if (info.getDownloadState() == 2 || info.getDownloadState() == 4) {
            info.setDownloadState(0);
            backupDownloadInfoList();
            schedule();
        }
    }

    public void retryDownload(LeDownloadInfo info) {
        resumeDownload(info);
    }

    /** A running download sees the new state and ends after its current block. */
    public void stopDownload(LeDownloadInfo info) {
        // Only waiting or running records change. The stopped record no longer counts as running,
        // so schedule() can start the next waiting one before the old thread has finished its
        // block. That thread then skips the rename and reports nothing.
        if (info.getDownloadState() == 0 || info.getDownloadState() == 1) {
            info.setDownloadState(2);
            backupDownloadInfoList();
            schedule();
        }
    }

    public void stopAllDownload() {
        for (LeDownloadInfo info : infos) {
            stopDownload(info);
        }
    }

    /**
     * Stops first so a running thread quits, then drops and saves. With delFile, the file at
     * fileSavePath is deleted: the temp file if unfinished, the renamed file if completed.
     */
    public void cancelDownload(LeDownloadInfo info, boolean delFile) {
        stopDownload(info);
        infos.remove(info);
        backupDownloadInfoList();
        if (delFile && info.getFileSavePath() != null) {
            new File(info.getFileSavePath()).delete();
        }
    }

    public List<LeDownloadInfo> getDownloadInfoList() {
        return new ArrayList<LeDownloadInfo>(infos);
    }

    public int getDownloadInfoSize() {
        return infos.size();
    }

    /**
     * Raising the limit starts waiting records at once. Lowering it stops nothing already running;
     * it only holds back new starts.
     */
    public void setMaxDownloadThread(int max) {
        maxThread = max;
        schedule();
    }

    public boolean isDownloadCompleted(String vu) {
        LeDownloadInfo info = findDownloadInfo(vu);
        return info != null && info.getDownloadState() == 3;
    }

    /**
     * commit() writes synchronously on the calling thread, which is often a download thread.
     * Transient rate URLs are left out of the JSON.
     */
    public void backupDownloadInfoList() {
        prefs.edit().putString(KEY_LIST, new Gson().toJson(infos)).commit();
    }

    /** Starts waiting downloads, oldest first, while fewer than maxThread run. */
    private synchronized void schedule() {
        // synchronized so two callers, such as two threads ending together, cannot count the same
        // free slots and start one record twice. A record is set to 1 before its thread starts, so
        // it counts from then on. Example: maxThread 3, one running and three waiting: the first
        // two waiting records start and the loop returns at the third.
        int running = 0;
        for (LeDownloadInfo info : infos) {
            if (info.getDownloadState() == 1) {
                running++;
            }
        }
        for (final LeDownloadInfo info : infos) {
            if (running >= maxThread) {
                return;
            }
            if (info.getDownloadState() == 0) {
                info.setDownloadState(1);
                running++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(info);
                    }
                }, "le-download").start();
            }
        }
    }

    private void download(final LeDownloadInfo info) {
        File temp = new File(info.getFileSavePath());
        HttpURLConnection conn = null;
        try {
            if (temp.getParentFile() != null) {
                temp.getParentFile().mkdirs();
            }
            // If the temp file already holds bytes, only the rest is asked for with a Range
            // header.
            long done = temp.length();
            conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the whole file came instead of the range, so the count restarts and the
            // stream below truncates instead of appending.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = conn.getContentLength();
            // Total is bytes on disk plus bytes coming: 1000 kept and a 206 with Content-Length
            // 4000 give 5000. An unknown length (-1) is stored as 0, which also turns off progress
            // notices.
            info.setFileLength(length < 0 ? 0 : done + length);
            int percent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The state test before each read is how stop and cancel end the loop; read
                // returning -1 at end of stream ends it too.
                while (info.getDownloadState() == 1 && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    info.setProgress(done);
                    // Notices fire only when the whole percent changes, so there are at most about
                    // 101 posts. Example: with 5000 bytes in all, 1% is reached at 50 bytes.
                    // percent starts at -1, so the first block always posts.
                    if (info.getFileLength() > 0 && done * 100 / info.getFileLength() != percent) {
                        percent = (int) (done * 100 / info.getFileLength());
                        notifyProgress(info);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped or cancelled record leaves without renaming, and its partial temp file
            // stays for a resume unless a cancel deleted it; finally still frees the slot.
            if (info.getDownloadState() != 1) {
                return;
            }
            String path = info.getFileSavePath();
            // ".../a.mp4.temp" becomes ".../a.mp4". A path without the suffix is used as it stands
            // and needs no rename.
            File file = new File(path.endsWith(TEMP) ? path.substring(0, path.length() - TEMP.length()) : path);
            if (!file.equals(temp) && !temp.renameTo(file)) {
                throw new IOException("rename " + temp + " failed");
            }
            info.setFileSavePath(file.getPath());
            info.setDownloadState(3);
            backupDownloadInfoList();
            notifySuccess(info);
        } catch (final IOException e) {
            LeLog.w(TAG, "download " + info.getVu() + " failed: " + e);
            // Only a download still marked running becomes failed. One stopped meanwhile stays
            // stopped, and no failure is reported for it.
            if (info.getDownloadState() == 1) {
                info.setDownloadState(4);
                backupDownloadInfoList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LeDownloadObserver observer : observers) {
                            observer.onDownloadFailed(info, "下载失败:" + e.getMessage());
                        }
                    }
                });
            }
        } finally {
            // Runs on success, stop and failure alike, so this thread's slot always goes to the
            // next waiting record.
            if (conn != null) {
                conn.disconnect();
            }
            schedule();
        }
    }

    private void notifyProgress(final LeDownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LeDownloadObserver observer : observers) {
                    observer.onDownloadProgress(info);
                }
            }
        });
    }
}
