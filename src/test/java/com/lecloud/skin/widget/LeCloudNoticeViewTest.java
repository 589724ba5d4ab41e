/*
 * Puts a LeCloudNoticeView into a Robolectric activity and calls showError with several codes. For
 * each code it checks the message text and the "错误代码: " code line. It then checks that the retry
 * button calls the listener once and hides the view.
 */
package com.lecloud.skin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lecloud.skin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeCloudNoticeViewTest {

    @Test
    public void showsTheTextOfEachErrorAndRetryCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built with a null AttributeSet and inflates its own children, which are then
        // looked up by id.
        LeCloudNoticeView notice = new LeCloudNoticeView(activity, null);
        activity.setContentView(notice);
        TextView message = (TextView) notice.findViewById(R.id.tv_error_message);
        TextView code = (TextView) notice.findViewById(R.id.tv_error_code);

        // Each pair is an error code and the text expected for it; 542 stands for a code with no
        // text of its own, which shows the default string resource.
        String[][] cases = {{"1", "SDK对接参数不正确"}, {"4", "→_→ 直播还没有开始，请稍候再试试吧"},
                {"5", "→_→ 来晚了，观看满员啦，稍候再试试吧"}, {"12", "→_→抱歉，未授权，无法播放"},
                {"542", activity.getString(R.string.player_failed_defualt)}};
        for (String[] c : cases) {
            notice.showError(Integer.parseInt(c[0]));
            assertEquals(c[1], message.getText().toString());
            assertEquals("错误代码: " + c[0], code.getText().toString());
        }
        // code 2 keeps the last text
        notice.showError(2);
        // After code 2 the code line still reads 542, so that call changed neither text.
        assertEquals("错误代码: 542", code.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());

        final int[] retries = {0};
        notice.setListener(() -> retries[0]++);
        // performClick returns true only because the button has a click listener.
        assertTrue(notice.findViewById(R.id.btn_error_flash).performClick());
        assertEquals(1, retries[0]);
        // Pressing retry hides the whole notice.
        assertEquals(View.GONE, notice.getVisibility());
    }
}
