package com.letv.admodule;

/**
 * 广告事件监听
 */
public interface AdListener {

    /**
     * 4 no ad, 5 went full screen, 6 left full screen
     */
    void onEvent(int event);

    /**
     * 1 all ads played
     */
    void onAdEvent(int event);
}
