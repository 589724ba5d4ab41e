/*
 * Displays the items of one topic, named by the "topicid" extra, as groups in a pull-to-refresh
 * list and lets the user share the topic link. onCreate wires the share board, image loader and
 * list listeners, then calls loadNews for page 1. Pulling down resets pageno to 1 and reloads;
 * reaching the last row requests the next page while pageno is below pagecount. loadNews fetches
 * 20 groups per page and either replaces (page 1) or appends to the adapter's list, dropping
 * groups with no items. Tapping a row opens a screen chosen by the label of the group's first
 * item, passing that item's link and share data.
 */
package com.ralnoro.sprb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.SpecialAdapter;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one topic's item list in a pull-to-refresh list, loaded 20 items a page, with a share
 * board built from the "topicid", "title" and "sharelink" extras.
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SpecialActivity extends ActionBarBaseActivity
        implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Page requested by the next loadNews call; it starts at 1 and is set back to 1 on each
     * pull-down refresh.
     */
    private int pageno = 1;
    /**
     * Last page number once known. It stays at Integer.MAX_VALUE until a response carries fewer
     * than 20 groups, so paging continues until a short page arrives; e.g. page 3 returning 12
     * groups sets it to 3, and the next last-row event only shows the last-page toast.
     */
    private int pagecount = Integer.MAX_VALUE;

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Inflated in onCreate rather than injected, because it is only attached as the list's empty
     * view after a request fails.
     */
    private ImageView load_failure_image;
    /**
     * Hidden after every handled response and after a failure.
     */
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    private BitmapUtils mBitmapUtils;
    private SpecialAdapter mNewsAdapter;

    /**
     * Copied from the launching intent: topicid goes into every page request and to the adapter,
     * while sharelink and title feed the share board.
     */
    private String sharelink, title, topicid;

    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;
    /**
     * Platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since it is only handed to setEmptyView on failure.
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        Intent intent = getIntent();
        topicid = intent.getStringExtra("topicid");
        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");

        settingActionBar();

        // Reports the share outcome with a toast on success or error; cancel and start are
        // ignored.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        };

        // The board itself only lists platforms. Tapping one builds a separate ShareAction for
        // that platform, carrying a web page for sharelink titled with the topic title, or with
        // the app name when the title is empty.
        mShareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb mWeb = new UMWeb(sharelink);
                        String news_title = TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title;
                        mWeb.setTitle(news_title);
                        new ShareAction(SpecialActivity.this).withMedia(mWeb).setPlatform(share_media).setCallback(mUMShareListener).share();
                    }
                });

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // Lets up to 20 images load in parallel.
        mBitmapUtils.configThreadPoolSize(20);

        // Only pull-down refresh is enabled; further pages come from onLastItemVisible instead of
        // a pull-up gesture.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new SpecialAdapter(this, mBitmapUtils,topicid);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // Image loading keeps running during normal scrolling but is paused while the list is
        // flung.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // Loads page 1 straight away, since pageno starts at 1.
        loadNews();
    }

    private void settingActionBar() {

        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets RESULT_OK before finishing so a caller using startActivityForResult gets a
                // result; the slide-out animation is applied after finish().
                SpecialActivity.this.setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.news_share_icon);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share board; the actual share happens in the click callback set in
                // onCreate.
                mShareAction.open();
            }
        });
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refresh) {

        // Shows the current date and time as the refresh header's last-updated label.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refresh.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Restarting at page 1 makes loadNews replace the adapter list instead of appending to it.
        pageno = 1;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {

        // Loads the next page only while more pages may exist; otherwise it tells the user and
        // ends any refresh indicator still showing.
        if (pageno < pagecount) {
            ++pageno;
            loadNews();
        } else {
            Womedia.getInstance(SpecialActivity.this).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list's positions run one ahead of the adapter's indices, so 1 is subtracted. Only
        // the first item of the tapped group is opened.
        News news = mNewsAdapter.getList().get(position - 1).getList().get(0);

        Intent intent;
        // Each label string picks a target screen and its own extras. Label "1" goes to
        // AtlasActivity only when pics is empty; otherwise it falls through to NewsWebviewActivity
        // like any unmatched label.
        if ("4".equals(news.getLabel())) {//视频
            intent = new Intent(SpecialActivity.this, VideoActivty.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        } else if ("3".equals(news.getLabel())) {//直播
            intent = new Intent(SpecialActivity.this, LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) {//专题
            intent = new Intent(this, SpecialActivity.class);
            intent.putExtra("topicid", news.getKeys());
        } else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {//图集
            intent = new Intent(SpecialActivity.this, AtlasActivity.class);
            intent.putExtra("id", news.getId());
        } else {//文章
            intent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }
        // These extras are added for every target, whichever branch was taken.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("des", news.getDes());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    /**
     * Requests page pageno of 20 groups for this topic; the app's getUrl builds the URL from the
     * base address and these parameters.
     */
    private void loadNews() {

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("action", "list");
        param.put("per", 20);
        param.put("page", pageno);
        param.put("category", 0);
        param.put("topicid", topicid);
        param.put("db", "lq_sp");
        String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/posts.ashx", param);

        HttpUtilsClient.getHttpClient(SpecialActivity.this).send(
                HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {

                            NewsesSet newses = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                            // A null parse result or any error code other than "0" leaves the list
                            // unchanged; the finally block still ends the refresh.
                            if (null == newses || !"0".equals(newses.getError())) return;

                            List<Newses> list = newses.getData();

                            // A null or short page means there are no further pages, so pagecount
                            // is pinned to the current page.
                            if (list == null || list.size() < 20) pagecount = pageno;

                            // Page 1 replaces the adapter list with a new one, and later pages
                            // append to the adapter's existing list. Both paths skip groups whose
                            // item list is null or empty, which keeps get(0) in onItemClick valid.
                            if (pageno == 1) {
                                List<Newses> nonEmptyGroups = new ArrayList<Newses>();
                                if (null != list) {
                                    for (Newses news : list) {
                                        if (news.getList() != null && news.getList().size() > 0) {
                                            nonEmptyGroups.add(news);
                                        }
                                    }
                                }
                                mNewsAdapter.setList(nonEmptyGroups);

                            } else {

                                if (null != list) {
                                    for (Newses news : list) {
                                        if (news.getList() != null && news.getList().size() > 0){
                                            mNewsAdapter.getList().add(news);
                                        }
                                    }
                                }
                            }
                            mNewsAdapter.notifyDataSetChanged();
                            load_null_image.setVisibility(View.GONE);

                        } catch (Exception e) {
                            // Any exception from parsing or from updating the adapter is reported
                            // as a JSON error.
                            Womedia.getInstance(SpecialActivity.this).toast(R.string.json_error);
                        } finally {
                            // Runs on every path through onSuccess, including the early return, so
                            // the refresh indicator stops after each response.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the failure image becomes the empty view, so it
                        // appears only when the list has no rows; rows already loaded stay as they
                        // were.
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        Womedia.getInstance(SpecialActivity.this).toast(R.string.http_error);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that shares returning through an activity result
        // reach mUMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
