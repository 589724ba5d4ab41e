/*
 * Shows the images of one news item as a swipeable gallery and lets the user save the image on
 * screen. onCreate may grey out the whole window, injects the annotated views and parses the news
 * JSON passed in the "news" intent extra, then loadAtlas copies the item's images into list and
 * attaches the pager adapter. onPageSelected keeps the counter and caption in step with the pager,
 * and downloadImage reads the pager's current index to pick the image to store under the save
 * directory. list, total and news are filled by loadAtlas, and the other methods read them
 * afterwards.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.Atlas;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.view.WomediaPhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_atlas_layout)
public class ShowElectronicNewspaperActivity extends Activity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.image_viewPager)
    private ViewPager image_viewPager;

    @ViewInject(R.id.current_image_textview)
    private TextView current_image_textview;

    @ViewInject(R.id.total_image_textview)
    private TextView total_image_textview;

    @ViewInject(R.id.atlas_framelayout)
    private FrameLayout atlas_framelayout;

    @ViewInject(R.id.atlas_null_image)
    private ImageView atlas_null_image;

    @ViewInject(R.id.image_connect_tv)
    private TextView image_connect_tv;

    @ViewInject(R.id.share_iv)
    private ImageView share_iv;

    @ViewInject(R.id.collection_iv)
    private ImageView collection_iv;

    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;

    @ViewInject(R.id.bottom_ly)
    private LinearLayout bottom_ly;

    @ViewInject(R.id.image_title_tv)
    private TextView image_title_tv;

    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;

    @ViewInject(R.id.atlas_send_comment_imageview)
    private ImageView atlas_send_comment_imageview;

    @ViewInject(R.id.atlas_send_comment_tv)
    private TextView atlas_send_comment_tv;

    /**
     * Parsed once in onCreate from the intent extra; it stays null if parsing yields nothing, and
     * then no gallery is built.
     */
    private News news;

    /**
     * Private copy of the news images; it stays null unless the news has at least one image, and
     * the adapter, page callback and download all index into it.
     */
    private List<Atlas> list;

    /**
     * Created on the first download start and then reused, so later downloads only update and
     * reshow the same dialog.
     */
    private ProgressDialog progressDialog;

    private int total; // 总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saturation of 0 in the colour matrix removes all colour, so the hardware layer paint
        // renders the entire decor view in greyscale.
        if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            this.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        String newsJson = getIntent().getStringExtra("news");
        news = JsonParser.parseJsonStrToBean(newsJson, News.class);
        image_viewPager.setOnPageChangeListener(this);
        // 51 out of 255 leaves the top and bottom bars at about 20% opacity, so the image shows
        // through them.
        bottom_ly.getBackground().setAlpha(51);
        top_rl.getBackground().setAlpha(51);
        // Collect and share are hidden, leaving back and download as the only actions wired up
        // below.
        collection_iv.setVisibility(View.INVISIBLE);
        share_iv.setVisibility(View.INVISIBLE);
        loadAtlas();
    }

    private void loadAtlas() {
        if (news != null && news.getImgs() != null
                && news.getImgs().size() > 0) {
            list = new ArrayList<Atlas>();
            for (Atlas atlas : news.getImgs()) {
                list.add(atlas);
            }
        }
        // With no news or no images the list stays null and the empty picture stays shown.
        if (list == null) {
            return;
        }
        // The size check above guarantees at least one element, so index 0 below is always
        // present.
        total = list.size();
        MyPagerAdapter adapter = new MyPagerAdapter();
        image_viewPager.setAdapter(adapter);
        atlas_null_image.setVisibility(View.GONE);
        atlas_framelayout.setVisibility(View.VISIBLE);
        image_title_tv.setText(news.getTitle());
        current_image_textview.setText("1");
        total_image_textview.setText("/" + total);
        image_connect_tv.setText(list.get(0).getTitle());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based: selecting the third of five pages shows "3" and "/5" with the
        // third image's caption.
        image_title_tv.setText(news.getTitle());
        current_image_textview.setText((position + 1) + "");
        total_image_textview.setText("/" + total);
        image_connect_tv.setText(list.get(position).getTitle());

    }

    /**
     * Both ids are bound to this one handler by the view-injection library; any other id falls
     * through to the default case.
     */
    @OnClick({R.id.back_iv, R.id.download_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                break;
            case R.id.download_iv:
                downloadImage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also finish the
        // activity without the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        // Resetting the configuration to defaults on every call means values such as font scale
        // stay at their defaults here, whatever the system setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void downloadImage() {
        if (list == null) {
            return;
        }
        // The pager's current item selects the image, so the download always matches the page on
        // screen.
        Atlas atlas = list.get(image_viewPager.getCurrentItem());
        String url = atlas.getPicurl();
        // The substring starts at the last slash and so keeps it: ".../img/a.jpg" gives "/a.jpg".
        // With no slash the whole URL is used as the name.
        String fileName = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/"));
        File file = new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName);
        // An existing file is not downloaded again; the user is only told where it already is.
        if (file.exists()) {
            Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(
                    getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR
                            + "/download" + File.separatorChar + fileName);
        } else {
            HttpUtilsClient.getHttpClient(ShowElectronicNewspaperActivity.this).download(atlas.getPicurl(),
                    WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName, true, true,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // This relies on onStart having run first to create the dialog.
                            progressDialog.dismiss();
                            Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(
                                    getString(R.string.image_save_at)
                                            + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName);
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(
                                    R.string.http_error);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            // The first download creates and shows the dialog in one step; later
                            // ones reuse it.
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(ShowElectronicNewspaperActivity.this, null,
                                        getString(R.string.downloading_image));
                            } else {
                                progressDialog.setMessage(getString(R.string.downloading_image));
                                progressDialog.show();
                            }
                        }
                    });
        }
    }

    /**
     * Each page is a fresh preview view that starts loading its image URL as soon as it is
     * created.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns zero while list is null, so the pager shows no pages.
            return list == null ? 0 : list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            WomediaPhotoPreview v = new WomediaPhotoPreview(ShowElectronicNewspaperActivity.this.getApplicationContext());
            ((ViewPager) container).addView(v);
            v.loadImage(list.get(position).getPicurl());
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as the page's key object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == object;
        }
    }
}
