/*
 * On each tick, once the owner has a PlayController, adds one elapsed second and refreshes the bar
 * unless the user is dragging.
 */
package com.lecloud.skin.widget;

import java.util.TimerTask;

class SeekTickTask extends TimerTask {

    final LiveSeekBar owner;

    SeekTickTask(LiveSeekBar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.playController == null)
            return;
        owner.playerInfo.elapsedSeconds += 1;
        if(!owner.fromUser) {
            owner.updateProgress(owner.playerInfo.elapsedSeconds);
        }
    }
}
