package com.letv.admodule;

/**
 * Receives every player status code of the ad's video view.
 */
public interface AdPlayerListener {

    void onEvent(int what);
}
