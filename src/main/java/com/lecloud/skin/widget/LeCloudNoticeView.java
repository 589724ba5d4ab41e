/*
 * A LinearLayout that inflates its error layout into itself and shows an error message together
 * with its code. showError picks the message from the code, fills the message and code views,
 * shows the flash button, hides the feedback view and makes the whole view visible; hide removes
 * it again. A NoticeViewListener can be attached with setListener. Clicks on the flash button go
 * to a FlashClickListener bound to this view.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lecloud.skin.R;

/**    
 * 
 * @ClassName LeCloudNoticeView
 * @Description 默认错误页面及相应错误提示
 * 
 */
public class LeCloudNoticeView extends LinearLayout {

    private TextView errorCodeView;
    private TextView errorMessageView;
    private TextView flashButton;
    private TextView feedbackView;
    NoticeViewListener listener;

    public LeCloudNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeCloudNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_floating_notice, this);
        errorCodeView = (TextView)findViewById(R.id.tv_error_code);
        errorMessageView = (TextView)findViewById(R.id.tv_error_message);
        feedbackView = (TextView)findViewById(R.id.tv_error_feedback);
        flashButton = (TextView)findViewById(R.id.btn_error_flash);
        flashButton.setOnClickListener(new FlashClickListener(this));
    }

    public void setListener(NoticeViewListener listener) {
        this.listener = listener;
    }

    public void reset() {

    }

    public void showError(int errorCode) {
        switch (errorCode) {
        case 1:
            showTextError("SDK对接参数不正确", errorCode);
            break;
        case 2:
            handleFeedback(errorCode);
            break;
        case 4:
            showTextError("→_→ 直播还没有开始，请稍候再试试吧", errorCode);
            break;
        case 5:
            showTextError("→_→ 来晚了，观看满员啦，稍候再试试吧", errorCode);
            break;
        case 12:
            showTextError("→_→抱歉，未授权，无法播放", errorCode);
            break;
        default:
            // Any code without its own case, such as 0 or 3, uses the string resource, while the
            // code line still shows the number, for example "错误代码: 3".
            showResourceError(R.string.player_failed_defualt, errorCode);
            break;
        }
        setVisibility(View.VISIBLE);
    }

    private void handleFeedback(int code) {
    }

    private void showResourceError(int res, int errorCode) {
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(res);
        errorCodeView.setVisibility(View.VISIBLE);
        errorCodeView.setText("错误代码: " + errorCode);
        flashButton.setVisibility(View.VISIBLE);
        feedbackView.setVisibility(View.GONE);
    }

    private void showTextError(String error, int errorCode) {
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(error);
        errorCodeView.setVisibility(View.VISIBLE);
        errorCodeView.setText("错误代码: " + errorCode);
        flashButton.setVisibility(View.VISIBLE);
        feedbackView.setVisibility(View.GONE);
    }

    public void hide() {
        // isShown() is false when the view is detached or any ancestor is hidden; in that case the
        // view's own visibility is left as it was.
        if(isShown()) {
            setVisibility(View.GONE);
        }
    }
}
