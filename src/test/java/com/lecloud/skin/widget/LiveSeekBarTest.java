/*
 * Drives LiveSeekBar with the real clock and a PlayController whose event callback records
 * time-shift arguments. Progress should track the start time plus elapsed seconds, within the
 * hour. A drag to the left, sent as down, move and up touch events, should emit exactly one shift,
 * and the bar's seek offset should equal it. Later progress then includes that offset.
 */
package com.lecloud.skin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.braroto.sdk.play.control.PlayController;
import com.ralnoro.sprb.Await;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveSeekBarTest {

    @Test
    public void movesWithTheClockAndADragSeeksBehindLive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSeekBar bar = new LiveSeekBar(activity);
        activity.setContentView(bar);
        final List<Integer> shifts = new CopyOnWriteArrayList<>();
        // A null player info is accepted; the test then reads the bar's own playerInfo, so the bar
        // must hold one.
        bar.setPlayerInfo(null);
        bar.setPlayController(new PlayController(activity, (what, arg, extra) -> {
            if (what == PlayController.EVENT_TIME_SHIFT) shifts.add(arg);
        }));
        final LivePlayerInfo info = bar.playerInfo;
        final SeekBar seekBar = (SeekBar) bar.getChildAt(0);

        // one step a second, from the start time within the hour
        Await.until(() -> info.elapsedSeconds >= 2
                && seekBar.getProgress() == (info.getStartTime() + info.elapsedSeconds) % 3600 + 599);

        // drag the thumb to the left
        int y = seekBar.getHeight() / 2;
        // The thumb's x is the left padding plus the track width scaled by progress / max, so the
        // touch starts on the thumb.
        int from = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                * seekBar.getProgress() / seekBar.getMax();
        touch(seekBar, MotionEvent.ACTION_DOWN, from, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, from - 60, y);
        touch(seekBar, MotionEvent.ACTION_UP, from - 60, y);

        assertEquals(1, shifts.size());
        // A 60-pixel drag must land more than 600 seconds behind live.
        assertTrue(shifts.get(0) < -600);
        assertEquals(info.seekOffset, (long) shifts.get(0));
        Await.until(() -> seekBar.getProgress() == (info.getStartTime() + info.elapsedSeconds + info.seekOffset) % 3600 + 599);
    }

    private static void touch(SeekBar seekBar, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        seekBar.dispatchTouchEvent(e);
        // Recycling returns the event to MotionEvent's pool after dispatch.
        e.recycle();
    }
}
