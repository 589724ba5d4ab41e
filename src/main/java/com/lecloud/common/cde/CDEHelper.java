package com.lecloud.common.cde;

import android.content.Context;

import com.lecloud.cde.CdeService;

/**
 * Asks the CDE engine started by LeCloud.init.
 */
public class CDEHelper {

    private static CDEHelper sInstance;

    public static synchronized CDEHelper newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CDEHelper();
        }
        return sInstance;
    }

    /**
     * 获取linkshell地址: the engine's address that answers for url; null when the engine is not
     * running.
     */
    public String getLinkShellUrl(String url) {
        return CdeService.linkShellUrl(url);
    }
}
