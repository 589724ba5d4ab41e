package com.letv.admodule;

/**
 * Hands the ad video's status codes on to the ad's own handler (statistics and countdown).
 */
class AdEventCallback implements AdPlayerListener {
    final AdView adView;

    AdEventCallback(AdView adview) {
        adView = adview;
    }

    @Override
    public void onEvent(int what) {
        // Goes through the handler, so codes are handled on its thread, in arrival order.
        adView.handler.sendEmptyMessage(what);
    }
}
