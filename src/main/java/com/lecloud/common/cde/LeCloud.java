/*
 * Static entry points that start and stop the CDE service; init logs the port that start returns.
 */
package com.lecloud.common.cde;

import android.content.Context;

import com.lecloud.cde.CdeService;
import com.lecloud.common.base.util.LeLog;

import java.io.IOException;

/**
 * 启动/停止CDE服务
 */
public class LeCloud {

    private static final String TAG = "LeCloud";

    public static void init(Context context) {
        try {
            LeLog.d(TAG, "CDE port:" + CdeService.start());
        } catch (IOException e) {
            // A start failure is only logged as a warning, so init never throws it.
            LeLog.w(TAG, "CDE start failed:" + e);
        }
    }

    public static void destory() {
        CdeService.stop();
    }
}
