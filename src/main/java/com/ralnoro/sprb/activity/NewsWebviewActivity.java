/*
 * Shows a news article in a WebView and lets the reader favourite it, comment on it and share it.
 * onCreate reads the article id, link, title, description, share link and share picture from the
 * launching Intent, sets up the WebView and builds a share board whose click handler assembles a
 * web share from those fields. Favouriting and commenting need a logged-in user; without one,
 * LoginActivity is started with a request code that onActivityResult uses to resume the same
 * action. Both network calls share one ProgressDialog, and the same onActivityResult also
 * completes file-chooser requests from the page.
 */
package com.ralnoro.sprb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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
import com.ralnoro.sprb.model.Collection;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.HttpUtilsClient;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The layout is bound from the ContentView annotation; fields marked ViewInject are filled by
 * ViewUtils.inject in onCreate and are null before that call.
 */
@ContentView(R.layout.activity_news_webview_layout)
public class NewsWebviewActivity extends ActionBarBaseActivity {


    @ViewInject(R.id.activity_news_webview_layout_WebView)
    private WebView activity_news_webview_layout_WebView;
    private WebSettings webSettings;
    /**
     * link is the page loaded in the WebView and the fallback share target; title and des are
     * never empty after onCreate because they default to string resources there.
     */
    private String link, title, des;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    private UMShareListener mUMShareListener;
    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    @ViewInject(R.id.activity_news_webview_layout_share_iv)
    private ImageView activity_news_webview_layout_share_iv;
    /**
     * View whose clicks are disabled while a favourite request or its login detour is running; it
     * is re-enabled on each outcome of the request and when login is cancelled.
     */
    private ImageView clickView;
    /**
     * One dialog shared by sendComment and collection: created when the first request starts, then
     * reused by changing its message.
     */
    protected ProgressDialog progressDialog;
    /**
     * Article id, sent as post_id with comments and as inf_id with favourites, and stored as the
     * collectionid of the local Collection row.
     */
    private String id;
    /**
     * Request codes passed to LoginActivity so onActivityResult knows whether to resume
     * favouriting or commenting after a successful login.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005;
    private static final int SEND_LOGIN_REQUEST = 1007;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    private DbUtils db;
    /**
     * Cached logged-in user; reloaded in onActivityResult because logging in from this screen
     * changes it.
     */
    private User user;
    /**
     * Shared in place of link when it is not empty.
     */
    private String sharelink;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;

    /**
     * Share thumbnail: the sharePic URL from the Intent, or the launcher icon when that extra is
     * empty.
     */
    private UMImage shareImage;

    /**
     * Request codes for page file uploads: the single-Uri callback path uses
     * FILECHOOSER_RESULTCODE, the Uri-array path from onShowFileChooser uses the _FOR_ANDROID_5
     * code.
     */
    private final static int FILECHOOSER_RESULTCODE = 1016;
    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;
    /**
     * Pending upload callbacks; each is set when the page asks for a file and cleared after one
     * result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Platforms shown on the share board, in this display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };

    /**
     * Share board opened both by the action bar's right button and by the bottom share icon.
     */
    private ShareAction mShareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched; until then fields such as the WebView are
        // still null.
        ViewUtils.inject(this);
        right.setImageResource(R.drawable.news_share_icon);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        // A missing title falls back to the app name so every share has a title.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, sharePic);
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }
        db = Womedia.getInstance(this).getApp().getDb();
        user = Womedia.getInstance(this).getApp().getLoggedInUser();
        // Settings and clients are installed before loadUrl so the first page already loads with
        // images deferred and its links kept inside the WebView.
        setWebView();
        activity_news_webview_layout_WebView.loadUrl(link);
        // The watcher swaps the bottom bar between the share controls and the send button as the
        // comment box fills or empties.
        comment_content_et.addTextChangedListener(mTextWatcher);
        // Only share success and failure are reported, as toasts; start and cancel do nothing.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        };
        mShareAction = new ShareAction(NewsWebviewActivity.this)
                .setDisplayList(displaylist)//此处指定面板平台的显示顺序
                .setShareboardclickCallback(new ShareBoardlistener() {//监听面板点击
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
                        // Each tap on a platform builds a fresh web share: the target is
                        // sharelink, or link when sharelink is empty, and an empty title or
                        // description falls back to the app name.
                        UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? link : sharelink);
                        web.setTitle(TextUtils.isEmpty(title) ? NewsWebviewActivity.this.getResources().getString(R.string.app_name) : title);
                        web.setThumb(shareImage);
                        web.setDescription(TextUtils.isEmpty(des) ? NewsWebviewActivity.this.getResources().getString(R.string.app_name) : des);
                        new ShareAction(NewsWebviewActivity.this)
                                .withMedia(web)
                                .setPlatform(shareMedia)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
        right.setOnClickListener(view -> {
            mShareAction.open();
        });
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty: "  " trims to length 0, so the share layout
            // stays visible and the send button hidden.
            if (comment_content_et.getText().toString().trim().length() > 0) {
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            } else {
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 配制WebView
     */
    private void setWebView() {
        webSettings = activity_news_webview_layout_WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置支持JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置默认允许JS弹窗
        // Images stay off until onPageFinished turns them back on, so the text renders before
        // images download.
        webSettings.setLoadsImagesAutomatically(false);//设置暂时关闭图片下载
        webSettings.setDomStorageEnabled(true);//设置DOM storage API的使用,开启本地DOM存储
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置自适应屏幕
        webSettings.setUseWideViewPort(true);//设置使用宽视口
        webSettings.setLoadWithOverviewMode(true);//设置以概览模式加载页面
        webSettings.setPluginState(WebSettings.PluginState.ON);//设置插件默认允许
        activity_news_webview_layout_WebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded in this same WebView; returning true stops
                // the system from handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Cache, history and form data are wiped each time the screen is set up, so the page is
        // fetched fresh.
        activity_news_webview_layout_WebView.clearCache(true);
        activity_news_webview_layout_WebView.clearHistory();
        activity_news_webview_layout_WebView.clearFormData();
        // The chrome client reveals the WebView once progress reaches 100 and answers the page's
        // file-chooser requests.
        activity_news_webview_layout_WebView.setWebChromeClient(new MyWebChromeClient());
    }

    @OnClick({R.id.activity_news_webview_layout_collection_iv, R.id.activity_news_webview_layout_share_iv, R.id.send_comment_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_news_webview_layout_collection_iv:
                // The favourite icon is made unclickable so repeated taps cannot start overlapping
                // requests until this one ends.
                clickView = activity_news_webview_layout_collection_iv;
                clickView.setClickable(false);
                // A null user or a user with an empty id counts as logged out.
                if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                } else {
                    collection(user.getUser_id());
                }
                break;
            case R.id.send_comment_tv:
                // Commenting goes through login the same way, with its own request code.
                if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                } else {
                    sendComment(user.getUser_id());
                }
                break;
            case R.id.activity_news_webview_layout_share_iv:
                mShareAction.open();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first so share flows that pass through
        // another app can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Reloaded before the switch so an account that just logged in is used to resume the
        // action.
        user = Womedia.getInstance(NewsWebviewActivity.this).getApp().getLoggedInUser();
        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    collection(user.getUser_id());
                } else {
                    // Login was cancelled or failed, so the favourite icon is re-enabled without
                    // sending anything.
                    clickView.setClickable(true);
                }
                break;
            case SEND_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    sendComment(user.getUser_id());
                }
                break;
            case FILECHOOSER_RESULTCODE:
                // Returns when no upload is pending, so a stray result is dropped.
                if (null == mUploadMessage) return;
                // A cancelled pick or missing data hands null to the page, which ends that upload
                // request.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                if (null == mUploadMessageForAndroid5) return;
                Uri pickedUri = data == null || resultCode != RESULT_OK ? null : data.getData();
                // When nothing was picked the array callback receives an empty array rather than
                // null.
                if (pickedUri != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{pickedUri});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
                break;
        }
    }

    /**
     * Sends the trimmed comment text, the article id and the user id as query parameters of a GET
     * URL built by getUrl.
     */
    private void sendComment(String user_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add");
        map.put("comment_content", comment_content_et.getText().toString().trim());
        map.put("post_id", id);
        map.put("user_id", user_id);
        map.put("db", "lq_sp");
        String url = Womedia.getInstance(NewsWebviewActivity.this).getApp().getUrl("http://m.newsapp.example/api/a/comments.ashx", map);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The server signals success with error == 0; clearing the box then fires the
                    // text watcher, which hides send and shows the share controls again.
                    if (jsonObject.getInt("error") == 0) {
                        comment_content_et.setText("");

                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_suc);
                    } else {
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    // Any parsing problem, including a missing error field, is reported as a JSON
                    // error; finally dismisses the dialog in every case.
                    Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                // Creates the shared dialog on first use and afterwards only updates its message
                // and shows it again.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * 收藏或者取消收藏
     */
    private void collection(String user_id) {
        // The request always sends action add; the server's data field decides the local outcome:
        // 0 means the article is now unfavourited and this user's Collection row for it is
        // deleted, any other value means it is favourited and a row is saved.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add");
        map.put("user_id", user_id);
        map.put("inf_id", id);
        map.put("db", "lq_sp");
        String url = Womedia.getInstance(NewsWebviewActivity.this).getApp().getUrl("http://m.newsapp.example/api/a/user_collection.ashx", map);
        // Uses its own HttpUtils with a default cache expiry of 100, instead of the shared client
        // sendComment uses.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("data") == 0) {
                        db.delete(Collection.class, WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.cancel_collection_suc);
                    } else {
                        db.save(new Collection(id, user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.collection_suc);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
                } finally {
                    // The dialog is dismissed and the icon re-enabled whatever the outcome,
                    // including a parse error.
                    progressDialog.dismiss();
                    clickView.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
                clickView.setClickable(true);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.collectioning));
                } else {
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is called through reflection; a missing method or a failed call is only
        // printed and the activity still pauses.
        try {
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onPause")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same reflective call for onResume; failures are printed and ignored.
        try {
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onResume")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always closes the screen with RESULT_CANCELED and a slide-out animation,
            // instead of stepping back through WebView history.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.no_change,
                        R.anim.out_to_right);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only a complete load reveals the page; until then the placeholder image covers the
            // WebView.
            if (100 == newProgress) {
                activity_news_webview_layout_WebView.setVisibility(View.VISIBLE);
                webview_null_iv.setVisibility(View.GONE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This variant ignores acceptType and offers files of any type.
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            mUploadMessageForAndroid5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            return true;
        }
    }
}
