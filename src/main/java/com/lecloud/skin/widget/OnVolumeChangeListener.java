/*
 * Has the same three callbacks as SeekBar's change listener, each passing in the vertical bar
 * itself.
 */
package com.lecloud.skin.widget;

/**
 * 竖向音量条的拖动回调
 */
public interface OnVolumeChangeListener {

    void onStartTrackingTouch(VerticalSeekBar seekBar);

    void onStopTrackingTouch(VerticalSeekBar seekBar);

    void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
}
