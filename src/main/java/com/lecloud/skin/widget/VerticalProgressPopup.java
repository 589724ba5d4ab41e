/*
 * Shows a progress bar from an inflated layout in a non-focusable PopupWindow anchored at the left
 * of the player view. The content view and the bar are built once in initViews, which the
 * BaseWidget constructor calls. show creates a new window around that same content on every call,
 * and dismiss and isShowing do nothing harmful before the first show.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.R;

/**    
 * 
 * @ClassName VerticalProgressPopup
 * @Description 竖向的PopupWindow
 * 
 */
public class VerticalProgressPopup extends BaseWidget {

    private PopupWindow popupWindow;
    /**
     * contentView and progressBar have no initializers, so the values that initViews assigns
     * during the superclass constructor survive.
     */
    private View contentView;
    private ProgressBar progressBar;

    public VerticalProgressPopup(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        contentView = createView();
        progressBar = (ProgressBar)contentView.findViewById(R.id.progressBar);
    }

    @Override
    protected void initListeners() {
    }

    public void show(BasePlayCenter playCenter) {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, width, height, false);
        popupWindow.showAtLocation(playCenter.getPlayerView(), Gravity.LEFT, 0, 0);
    }

    public void dismiss() {
        if(popupWindow == null) {
            return;
        }
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if(popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    public View createView() {
        return inflater.inflate(R.layout.view_letf_vertical_progress, null);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

}
