package com.lecloud.skin.widget;

import android.content.Context;
import android.view.LayoutInflater;

/**    
 * 
 * @ClassName BaseWidget
 * @Description 控制基类
 * 
 */
public abstract class BaseWidget {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * initSizes, initViews and initListeners run before subclass field initializers. Any
     * initializer in a subclass overwrites what these methods set.
     */
    public BaseWidget(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initSizes();
        initViews();
        initListeners();
    }

    protected void initSizes() {
    }

    protected abstract void initViews();

    protected void initListeners() {
    }

}
