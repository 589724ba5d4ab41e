/*
 * Shows the logged-in user's own submitted voice entries in a pull-to-refresh list and loads them
 * from the server in pages of 20. onViewCreated sets up the list, adapter and image loader, then
 * requests page 1. A pull-down resets paging and reloads, and reaching the end of the list asks
 * for the next page. pageno and pagecount are shared by these entry points and by the asynchronous
 * HTTP callbacks. A tap opens either a details screen or a live screen, chosen by the entry's
 * zhibo_id.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.sprb.adapter.EveryoneVoiceAdapter;
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.model.PeopleVoices;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null before that call.
     */
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private EveryoneVoiceAdapter adapter;
    private BitmapUtils mBitmapUtils;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Inflated on its own rather than from the layout, and used as the list's empty view only
     * after a network failure.
     */
    private ImageView load_failure_image;
    /**
     * One-based number of the page last requested; the callbacks read it to decide between
     * replacing and appending.
     */
    private int pageno = 1;
    /**
     * Integer.MAX_VALUE means the last page is not known yet. A page with fewer than 20 items sets
     * it to that page's number: if pages 1 and 2 are full and page 3 has 7 items, pagecount
     * becomes 3, and the next end-of-list event only shows a toast.
     */
    private int pagecount = Integer.MAX_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        // Fills the @ViewInject fields and binds the @OnItemClick handler from this view, so it
        // must run before onViewCreated touches mPullRefreshListView.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // The two flags keep image loading running while scrolling and pause it during a fling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false,
                true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // The first load runs with pageno at its initial value 1.
        loadPeopleVoices();
    }

    private void loadPeopleVoices() {
        // With no logged-in user or a blank user id no request is sent, and only the refresh
        // indicator is stopped.
        User user = Womedia.getInstance(getActivity()).getApp().getLoggedInUser();
        if (user != null && !"".equals(user.getUser_id().trim())) {
            Map<String, Object> map = new HashMap<>();
            map.put("action", "list");
            // Page size 20 must match the 20 in the short-page check in onSuccess, or pagecount
            // would be set wrongly.
            map.put("per", 20);
            map.put("page", pageno);
            map.put("user_id", user.getUser_id());
            map.put("db", "lq_sp");
            String url = Womedia.getInstance(getActivity()).getApp().getUrl(
                    "http://m.newsapp.example/api/a/baoliao.ashx", map);
            HttpUtils httpUtils = new HttpUtils();
            // The xUtils cache expiry is set to 500 ms, so an identical URL requested again within
            // that window can be answered from the cache.
            httpUtils.configDefaultHttpCacheExpiry(500);
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(
                                responseInfo.result, PeopleVoices.class);
                        // A non-zero error code leaves the list unchanged and steps pageno back,
                        // so the same page is requested at the next end of the list.
                        if (peopleVoices.getError() == 0) {
                            List<PeopleVoice> list = peopleVoices.getData();
                            if (list == null || list.size() < 20) {
                                pagecount = pageno;
                            }
                            // Page 1 (first load or refresh) replaces the adapter's list, and
                            // later pages append to it.
                            if (pageno == 1) {
                                adapter.setList(list);
                            } else {
                                if (list != null) {
                                    for (PeopleVoice peopleVoice : list) {
                                        adapter.getList().add(peopleVoice);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            load_null_image.setVisibility(View.GONE);
                        } else if (pageno > 1) {
                            pageno--;
                        }
                    } catch (Exception e) {
                        Womedia.getInstance(getActivity()).toast(R.string.json_error);
                    } finally {
                        // Runs for every parsed or unparsable response, so the refresh spinner
                        // always stops.
                        mPullRefreshListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // the failed page is asked for again at the next end of the list
                    if (pageno > 1) {
                        pageno--;
                    }
                    // The failure image appears only while the list has no items, because it is
                    // set as the list's empty view.
                    mPullRefreshListView.setEmptyView(load_failure_image);
                    load_null_image.setVisibility(View.GONE);
                    mPullRefreshListView.onRefreshComplete();
                    Womedia.getInstance(getActivity()).toast(R.string.http_error);
                }
            });
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Bound to the list by ViewUtils.inject in onCreateView.
     */
    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is offset by one for the pull-to-refresh header
        PeopleVoice peopleVoice = adapter.getList().get(position - 1);
        // A zhibo_id of "0" opens the details screen with the whole entry serialized to JSON. Any
        // other value is passed to the live screen as its category, together with ali_url.
        if ("0".equals(peopleVoice.getZhibo_id())) {
            Intent intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
            intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LiveActivity.class);
            intent.putExtra("category", peopleVoice.getZhibo_id());
            intent.putExtra("ali_url", peopleVoice.getAli_url());
            startActivity(intent);
        }

        // Called after startActivity so that the new screen slides in from the right.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(
                getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both paging fields makes the callback replace the list and forgets any earlier
        // last page.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadPeopleVoices();
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page only while the last page is still unknown or not yet reached, for
        // example pageno 2 with pagecount 3 loads page 3.
        if (pageno < pagecount) {
            pageno++;
            loadPeopleVoices();
        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }

    }
}
