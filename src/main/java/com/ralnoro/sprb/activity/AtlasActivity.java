/*
 * Shows one picture gallery, chosen by the "id" intent extra, as swipeable pages with a caption
 * and an "n/total" counter. The picture list is fetched as JSON when the screen is created. The
 * bottom bar can save the current picture, set or clear a favourite (on the server and in a local
 * table), open a share board, or post a comment. Favourite and comment need a logged-in user;
 * without one, LoginActivity is started for a result and onActivityResult repeats the action. Each
 * request's onStart creates or reuses the single progressDialog, and its callbacks dismiss it.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.Atlas;
import com.ralnoro.sprb.model.Atlases;
import com.ralnoro.sprb.model.Collection;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.view.WomediaPhotoPreview;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(value = R.layout.activity_atlas_layout)
public class AtlasActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Request codes for LoginActivity; onActivityResult switches on them to know whether to resume
     * a favourite (1000) or a comment (1002) after login.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1000;
    private static final int SHARE_LOGIN_REQUEST = 1001;
    private static final int SEND_LOGIN_REQUEST = 1002;
    @ViewInject(value = R.id.image_viewPager)
    private ViewPager image_viewPager;
    @ViewInject(value = R.id.atlas_framelayout)
    private FrameLayout atlas_framelayout;
    @ViewInject(value = R.id.atlas_null_image)
    private ImageView atlas_null_image;
    @ViewInject(value = R.id.image_title_tv)
    private TextView image_title_tv;
    @ViewInject(value = R.id.current_image_textview)
    private TextView current_image_textview;
    @ViewInject(value = R.id.total_image_textview)
    private TextView total_image_textview;
    @ViewInject(value = R.id.image_connect_tv)
    private TextView image_connect_tv;
    @ViewInject(value = R.id.bottom_ly)
    private LinearLayout bottom_ly;
    @ViewInject(value = R.id.top_rl)
    private RelativeLayout top_rl;
    @ViewInject(value = R.id.collection_iv)
    private ImageView collection_iv;
    @ViewInject(value = R.id.comment_content_et)
    private EditText comment_content_et;
    @ViewInject(value = R.id.atlas_send_comment_tv)
    private TextView atlas_send_comment_tv;
    @ViewInject(value = R.id.atlas_send_comment_imageview)
    private ImageView atlas_send_comment_imageview;

    /**
     * Taken from the "id" extra; it is sent as category when listing, inf_id when favouriting and
     * post_id when commenting, and matched as collectionid in the local Collection table.
     */
    private String category;
    private String title;
    private String link;
    /**
     * Null until loadAtlas succeeds; the adapter reports zero pages while it is null.
     */
    private List<Atlas> list;
    /**
     * Size of list, shown after a slash in the counter, so 12 pictures display as "/12".
     */
    private int total;
    /**
     * One dialog shared by all requests: the first onStart creates it, and later ones reuse it
     * with a new message.
     */
    private ProgressDialog progressDialog;
    /**
     * Checked in progressDialogDismiss so the dialog is not dismissed once the activity is
     * finishing.
     */
    private Activity mActivity = this;
    private DbUtils db;
    private User user;
    /**
     * Preferred URL for the shared web page; the share board falls back to link when it is empty.
     */
    private String sharelink;
    private UMImage shareImage;
    private String des;
    private ShareAction mShareAction;

    // 友盟+ 分享
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE };
    /**
     * Assigned in onCreate; success and error each show a toast, while cancel and start are
     * ignored.
     */
    private UMShareListener mUMShareListener;

    /**
     * Swaps the two send controls: the text button shows only when the trimmed comment is
     * non-empty, so "  " keeps the icon, whose click does nothing.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (comment_content_et.getText().toString().trim().length() > 0) {
                atlas_send_comment_tv.setVisibility(View.VISIBLE);
                atlas_send_comment_imageview.setVisibility(View.GONE);
            } else {
                atlas_send_comment_tv.setVisibility(View.GONE);
                atlas_send_comment_imageview.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the grey-mode preference is set, a saturation-0 colour matrix on a hardware layer
        // of the decor view draws the whole window in greyscale.
        if (SPCommonUtil.getDeathGrey(this.getApplicationContext())) {
            //设置灰度属性
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @OnClick handler; every
        // view field used below is null before this call.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        category = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        // The share thumbnail falls back to the launcher icon when no sharePic extra was passed.
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(AtlasActivity.this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(AtlasActivity.this, sharePic);
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }
        image_viewPager.setOnPageChangeListener(this);
        // Alpha 51 of 255 (about 20%) makes both bars translucent over the picture.
        bottom_ly.getBackground().setAlpha(51);
        top_rl.getBackground().setAlpha(51);
        comment_content_et.addTextChangedListener(mTextWatcher);
        db = Womedia.getInstance(this).getApp().getDb();
        user = Womedia.getInstance(this).getApp().getLoggedInUser();
        // For a logged-in user, any local Collection row matching this category and user marks the
        // favourite icon as selected; a database error is only logged and leaves the default icon.
        if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
            try {
                List<Collection> collections = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid", "=", category).and
                        ("userid", "=", user.getUser_id())));
                if (collections != null && collections.size() > 0) {
                    collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The request is asynchronous, so the share objects below are built before the picture
        // list arrives.
        loadAtlas();

        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
        };
        // open() only shows the board; picking a platform builds a web page and sends it through a
        // second ShareAction aimed at that single platform, with mUMShareListener as callback.
        mShareAction = new ShareAction(AtlasActivity.this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? link : sharelink);
                        web.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);//标题
                        web.setThumb(shareImage);  //缩略图
                        web.setDescription(TextUtils.isEmpty(des) ? getResources().getString(R.string.app_name) : des);//描述
                        //通过withMedia来一起分享
                        new ShareAction(AtlasActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
    }

    /**
     * progressDialog stays null unless some request reached onStart, so nothing is dismissed
     * otherwise.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialogDismiss();
        }
    }

    /**
     * Sends a GET with action=list, the category and the db value, built by getUrl from the base
     * address and params. On success the parsed Atlases data fills list and total, the pager gets
     * a new adapter, the empty placeholder is hidden, and the counter starts at "1" with the first
     * picture's caption. On failure the placeholder stays and list stays null.
     */
    private void loadAtlas() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "list");
        params.put("category", category);
        params.put("db", "lq_sp");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/a/posts_tuji.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Atlases atlases = JsonParser.parseJsonStrToBean(responseInfo.result, Atlases.class);
                    list = atlases.getData();
                    total = list.size();
                    image_viewPager.setAdapter(new MyPagerAdapter());
                    atlas_null_image.setVisibility(View.GONE);
                    atlas_framelayout.setVisibility(View.VISIBLE);
                    image_title_tv.setText(title);
                    current_image_textview.setText("1");
                    total_image_textview.setText("/" + total);
                    // An empty data list throws here and is reported as json_error, after the
                    // pager has already been shown with no pages.
                    image_connect_tv.setText(list.get(0).getTitle());
                } catch (Exception e) {
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                } finally {
                    // Runs whether parsing succeeded or not, so the loading dialog never stays up
                    // after a reply.
                    progressDialogDismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                progressDialogDismiss();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(AtlasActivity.this, null, getString(R.string.loading_image));
                } else {
                    progressDialog.setMessage(getString(R.string.loading_image));
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The counter is one-based: selecting position 4 shows "5" and the caption of list element 4;
     * title and total are rewritten on every page change.
     */
    @Override
    public void onPageSelected(int position) {
        image_title_tv.setText(title);
        current_image_textview.setText("" + (position + 1));
        total_image_textview.setText("/" + total);
        image_connect_tv.setText(list.get(position).getTitle());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * One handler for all six clickable ids, bound by ViewUtils.inject.
     */
    @OnClick(value = {R.id.back_iv,
            R.id.collection_iv,
            R.id.download_iv,
            R.id.share_iv,
            R.id.atlas_send_comment_imageview,
            R.id.atlas_send_comment_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                break;
            case R.id.collection_iv:
                // The favourite button is disabled until the request finishes or login is
                // cancelled, which keeps a second tap from sending a duplicate request.
                collection_iv.setClickable(false);
                // return instead of break, because the action resumes in onActivityResult after
                // login.
                if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    return;
                }
                collection(user.getUser_id());
                break;
            case R.id.download_iv:
                downloadImage();
                break;
            case R.id.share_iv:
                // The actual sharing happens in the board callback set up in onCreate.
                mShareAction.open();
                break;
            case R.id.atlas_send_comment_imageview:
                break;
            case R.id.atlas_send_comment_tv:
                // The comment text is read inside sendComment, so after a login round trip the
                // same typed text is sent.
                if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    return;
                }
                sendComment(user.getUser_id());
                break;
        }
    }

    /**
     * Saves the current page's picture under SAVE_DIR/download. The file name is taken from the
     * last "/" of the URL, slash included: "pics/a.jpg" gives "/a.jpg"; a URL without a slash is
     * used whole. When that file already exists, its path is shown and nothing is downloaded.
     * Otherwise the download shows the downloading dialog and toasts the saved path on success.
     */
    private void downloadImage() {
        // Needs a loaded list; the current pager index selects the picture.
        final Atlas atlas = list.get(image_viewPager.getCurrentItem());
        String url = atlas.getPicurl();
        final String name = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/"));
        File file = new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
        if (file.exists()) {
            Womedia.getInstance(this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File
                    .separatorChar + name);
            return;
        }
        HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(), WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name, true, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                progressDialogDismiss();
                Womedia.getInstance(AtlasActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                progressDialogDismiss();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(AtlasActivity.this, null, getString(R.string.downloading_image));
                } else {
                    progressDialog.setMessage(getString(R.string.downloading_image));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Sends action=add with the user and category through a new HttpUtils whose default cache
     * expiry is 100 ms, so a repeat tap with the same URL is not served from the response cache.
     * The reply's "data" field decides the new state: 0 deletes the local row and shows the plain
     * icon, anything else saves a row and shows the selected icon.
     */
    private void collection(String user_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "add");
        params.put("user_id", user_id);
        params.put("inf_id", category);
        params.put("db", "lq_sp");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/a/user_collection.ashx", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-enabled before parsing, so a malformed reply still leaves the button usable.
                collection_iv.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("data");
                    if (code == 0) {
                        // Uses the user field rather than the user_id argument; the two match
                        // because both come from the logged-in user.
                        db.delete(Collection.class, WhereBuilder.b("collectionid", "=", category).and("userid", "=", user.getUser_id()));
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.cancel_collection_suc);
                        collection_iv.setImageResource(R.drawable.news_collection_icon_white);
                    } else {
                        db.save(new Collection(category, user.getUser_id()));
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.collection_suc);
                        collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialogDismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                collection_iv.setClickable(true);
                progressDialogDismiss();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(AtlasActivity.this, null, getString(R.string.collectioning));
                } else {
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posts the trimmed comment text with the category as post_id. A reply whose "error" field is
     * 0 counts as success and clears the box; other values or a parse failure leave the text for
     * another try.
     */
    private void sendComment(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "add");
        params.put("comment_content", comment_content_et.getText().toString().trim());
        params.put("post_id", category);
        params.put("user_id", userId);
        params.put("db", "lq_sp");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/a/comments.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("error");
                    if (code == 0) {
                        // Clearing the text fires mTextWatcher, which hides the send text and
                        // brings back the icon.
                        comment_content_et.setText("");
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.comment_suc);
                    } else {
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialogDismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                progressDialogDismiss();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(AtlasActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Results are first forwarded to the share API so platform callbacks reach mUMShareListener.
     * The user is reloaded because login may have changed it. A successful login resumes the
     * pending favourite or comment. A cancelled favourite login re-enables the button, and a
     * cancelled comment login does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        user = Womedia.getInstance(this).getApp().getLoggedInUser();
        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    collection(user.getUser_id());
                } else {
                    collection_iv.setClickable(true);
                }
                break;
            case SEND_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    sendComment(user.getUser_id());
                }
        }
    }

    /**
     * Back key leaves with RESULT_CANCELED and the same slide-out animation as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the configuration to defaults on every call, which sets font scale to 1, so text
     * ignores the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Expects progressDialog to be non-null, which holds once a request's onStart has run; nothing
     * is dismissed while the activity is finishing.
     */
    private void progressDialogDismiss() {
        if (mActivity != null && !mActivity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates one preview view per page on demand and loads that picture's picurl into it. Each
     * view is removed when the pager drops the page, and the view itself serves as the page key,
     * so isViewFromObject compares identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Built with the application context and added to the pager before its image load
            // starts.
            WomediaPhotoPreview preview = new WomediaPhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(preview);
            Atlas atlas = list.get(position);
            preview.loadImage(atlas.getPicurl());
            return preview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
