/*
 * Shows a paged, pull-to-refresh list of PeopleVoice entries fetched as JSON, 20 per page, and
 * opens a detail or live screen when a row is tapped. onViewCreated wires the list, adapter and
 * listeners, then loads page 1. A pull-down calls onRefresh, which resets paging and reloads, and
 * reaching the last row calls onLastItemVisible, which asks for the next page. pageno and
 * pagecount are shared by these callbacks and the HTTP callback, which replaces the adapter's list
 * on page 1 and appends to it on later pages.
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
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EveryoneVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;

    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Not injected: it is inflated on its own in onCreateView and shown only as the list's empty
     * view after a request fails.
     */
    private ImageView load_failure_image;

    private EveryoneVoiceAdapter adapter;

    /**
     * pageno is the page last requested, starting at 1; pagecount is the last page known to exist
     * and stays at Integer.MAX_VALUE until a short page reveals it.
     */
    private int pageno = 1;
    private int pagecount = Integer.MAX_VALUE;

    private BitmapUtils mBitmapUtils;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);

        // Fills the @ViewInject fields and binds onItemClick from the inflated view; onViewCreated
        // relies on these fields being set.
        ViewUtils.inject(EveryoneVoiceFragment.this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);

        // Only pull-down refresh is enabled; further pages come from the last-item listener rather
        // than a pull-up gesture.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

        adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);

        mPullRefreshListView.setAdapter(adapter);

        // Image loading keeps running during a normal scroll and pauses only while the list
        // flings.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        //底部加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        loadPeopleVoices();

    }

    /**
     * Requests the page numbered pageno, which callers set first, and merges the answer into the
     * adapter.
     */
    private void loadPeopleVoices(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("per", 20);
        params.put("page", pageno);
        params.put("db", "lq_sp");

        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.sample-news.example/api/a/baoliao.ashx", params);

        HttpUtils httpUtils = new HttpUtils();
        // Responses to the same GET URL are cached for only 500 ms, so a refresh more than half a
        // second later goes to the server again.
        httpUtils.configDefaultHttpCacheExpiry(500L);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
                    // A nonzero error code leaves the list and the empty image untouched and takes
                    // the page back; the refresh spinner is stopped in finally.
                    if (peopleVoices.getError() == 0) {
                        List<PeopleVoice> list = peopleVoices.getData();

                        // A page shorter than the 20 asked for is the last one. For example, page
                        // 3 returning 12 items sets pagecount to 3, so the next onLastItemVisible
                        // finds 3 < 3 false and shows the last-page toast instead of loading.
                        if (list == null || list.size() < 20) {
                            pagecount = pageno;
                        }
                        // Page 1, whether from the first load or a pull-down refresh, replaces the
                        // whole list; later pages append to it, and a null page is skipped.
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
                    // Parse failures, including a null result from the parser, end here with a
                    // toast; the spinner is still stopped in finally.
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                }finally {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // the failed page is asked for again at the next end of the list
                if (pageno > 1) {
                    pageno--;
                }
                // While the adapter is empty, the separately inflated failure image is shown in
                // place of the list.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id){
        // The code treats the tapped position as one past the adapter index, hence pos-1 when
        // reading the adapter's list.
        PeopleVoice entity = adapter.getList().get(pos-1);
        Intent mIntent;
        // A zhibo_id of "0" opens the detail screen with the whole entry passed as JSON; any other
        // value opens LiveActivity with that id as category, plus ali_url.
        if("0".equals(entity.getZhibo_id())){
            mIntent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
            mIntent.putExtra("peopleVoice", JsonParser.parseBeanToJson(entity));
        }else{
            mIntent = new Intent(getActivity(), LiveActivity.class);
            mIntent.putExtra("category", entity.getZhibo_id());
            mIntent.putExtra("ali_url",entity.getAli_url());
        }

        startActivity(mIntent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page only while more pages are known to exist; otherwise it shows a toast
        // and stops any running refresh indicator.
        if (pageno < pagecount) {
            pageno++;
            loadPeopleVoices();
        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        // Stamps the pull header with the current date and time before reloading.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting pagecount as well lets paging continue past a page that earlier looked like
        // the last.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadPeopleVoices();
    }
}
