package com.letv.admodule;

/**
 * 广告状态监听
 */
public interface AdStatusListener {
    
    /**
     * 广告出错
     */
    void onError();
}
