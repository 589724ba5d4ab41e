/*
 * Creates one LeDownloadManager for the process from the application context and starts this
 * service alongside it; onBind returns null, so the service is never bound. On destroy, records
 * still waiting or running are stopped, but the manager instance is kept.
 */
package com.lecloud.download.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务: owns the download manager; stopping it stops the downloads and keeps their records.
 */
public class LeDownloadService extends Service {

    private static LeDownloadManager sDownloadManager;

    /**
     * Holds the same class lock as onDestroy's block. Later calls return the existing manager
     * without starting the service again.
     */
    public static synchronized LeDownloadManager getDownloadManager(Context context) {
        if (sDownloadManager == null) {
            sDownloadManager = new LeDownloadManager(context.getApplicationContext());
            context.startService(new Intent(context, LeDownloadService.class));
        }
        return sDownloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (LeDownloadService.class) {
            if (sDownloadManager != null) {
                sDownloadManager.stopAllDownload();
            }
        }
    }
}
