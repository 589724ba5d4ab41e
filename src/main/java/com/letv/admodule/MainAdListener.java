/*
 * Sends codes from both onEvent and onAdEvent to the activity's single onAdEvent, which tells them
 * apart only by value.
 */
package com.letv.admodule;

class MainAdListener implements AdListener {
    final MainActivity activity;

    MainAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int event) {
        activity.onAdEvent(event);
    }

    @Override
    public void onAdEvent(int event) {
        activity.onAdEvent(event);
    }
}
