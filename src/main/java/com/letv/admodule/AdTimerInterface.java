package com.letv.admodule;

/**
 * 广告倒计时回调, seconds left
 */
public interface AdTimerInterface {

    void adTimer(int remaining);
}
