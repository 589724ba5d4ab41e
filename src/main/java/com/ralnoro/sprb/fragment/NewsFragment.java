/*
 * Shows one news category as a pull-to-refresh list that loads pages of 20 from the server and
 * keeps the first page in a local database as a cache. newInstance stores the category as JSON in
 * the arguments. onActivityCreated starts InitAsyncTask, which reads the already-read ids off the
 * main thread and then parses the category, builds the adapter, and picks either the cached rows
 * (InitFromDb) or a network load. A network page 1 replaces the list and is handed to DbOpt on the
 * app executor to rewrite the cache, while later pages append. A click marks the item read in the
 * database and in readNewsMap, opens an activity chosen by the item's label, and greys its title
 * when that activity returns.
 */
package com.ralnoro.sprb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.activity.XfiveActivity;
import com.ralnoro.sprb.adapter.NewsAdapter;
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.model.ReadNews;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Inflated separately and set as the list's empty view only after a network failure.
     */
    private ImageView load_failure_image;
    private NewsAdapter mNewsAdapter;
    private Activity mActivity;
    private NewsClassify newsClassify;
    private int pageno = 1;
    private BitmapUtils mBitmapUtils;
    /**
     * Integer.MAX_VALUE means the last page is unknown; a page shorter than 20 items sets it to
     * that page's number.
     */
    private int pagecount = Integer.MAX_VALUE;
    /**
     * Identifies news screens started from this fragment so that onActivityResult marks the
     * clicked item as read.
     */
    private static final int START_NEWS_REQUEST_CODE = 1009;
    private InitFromDb mInitFromDb;
    private InitAsyncTask mInitAsyncTask;
    private DbUtils db;
    /**
     * Maps read news id to title. It is built on InitAsyncTask's background thread, handed to the
     * adapter, and later added to from the executor thread in onItemClick.
     */
    private Map<String, String> readNewsMap;
    /**
     * Filled by ViewUtils.inject in onCreateView.
     */
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

    /**
     * The category is stored in the Bundle as a JSON string and parsed back in
     * InitAsyncTask.onPostExecute, so it must survive a JSON round trip.
     */
    public synchronized static NewsFragment newInstance(NewsClassify newsClassify) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The saved activity is the context for every toast, intent, database and HTTP helper in
        // this class.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, view);
        // Fetched here so it is ready before InitAsyncTask reads from it in the background.
        db = Womedia.getInstance(mActivity).getApp().getDb();
        // readNewsItem is a static shared field; -1 means nothing has been clicked since this view
        // was created.
        WomediaConstants.readNewsItem = -1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(mActivity);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        // The flags keep image loading on while scrolling and pause it during a fling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false,
                true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is not set in onViewCreated but only when this task finishes, so
        // mNewsAdapter stays null until then.
        mInitAsyncTask = new InitAsyncTask();
        mInitAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled here, and their onPostExecute methods also check isAdded before
        // touching views.
        if (mInitFromDb != null) {
            mInitFromDb.cancel(true);
        }
        if (mInitAsyncTask != null) {
            mInitAsyncTask.cancel(true);
        }
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Stores the raw list position, which includes the header; changeNewsReadState uses it
        // once the opened screen returns.
        WomediaConstants.readNewsItem = position;
        // position is offset by one for the pull-to-refresh header
        Newses newses = mNewsAdapter.getList().get(position - 1);
        // Only the first News of the clicked group is opened and recorded as read.
        final News news = newses.getList().get(0);
        final ReadNews saveNews = new ReadNews();
        saveNews.setId(news.getId());
        saveNews.setTitle(news.getTitle());
        // The database write runs on the app executor. The id goes into readNewsMap only after a
        // successful save, so the adapter shows the item as read on its next redraw.
        Womedia.getInstance(mActivity).getApp().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    db.saveOrUpdate(saveNews);
                    readNewsMap.put(news.getId(), news.getTitle());
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });
        Intent intent;
        // The label picks the screen: "4" opens XfiveActivity, "3" LiveActivity with keys as
        // category, "2" SpecialActivity with keys as topicid, and "1" with no pics AtlasActivity.
        // Any other case opens NewsWebviewActivity.
        if ("4".equals(news.getLabel())) {
            intent = new Intent(mActivity, XfiveActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("link", news.getLink());
            intent.putExtra("iscomment", news.isIscomment());
        } else if ("3".equals(news.getLabel())) {
            intent = new Intent(mActivity, LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("articleId", news.getId());
            intent.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) {
            intent = new Intent(mActivity, SpecialActivity.class);
            intent.putExtra("topicid", news.getKeys());
        } else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {
            intent = new Intent(mActivity, AtlasActivity.class);
            intent.putExtra("id", news.getId());
        } else {
            intent = new Intent(mActivity, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }
        // These extras are added in every branch, after the branch-specific ones.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("des", news.getDes());
        // The result is requested so that onActivityResult can recolour the clicked title on
        // return.
        startActivityForResult(intent, START_NEWS_REQUEST_CODE);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void loadNews() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "list");
        // Page size 20 must match the short-page check in onSuccess.
        map.put("per", 20);
        map.put("page", pageno);
        map.put("category", newsClassify.getId());
        map.put("db", "lq_sp");
        String url = Womedia.getInstance(mActivity).getApp()
                .getUrl("http://m.newsapp.example/api/a/posts.ashx", map);
        HttpUtils httpUtils = HttpUtilsClient.getHttpClient(mActivity);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // The error field is compared as the string "0". Any other response leaves the
                    // list and pageno unchanged and only stops the spinner in finally.
                    if (newsesSet != null && "0".equals(newsesSet.getError())) {
                        List<Newses> listNewses = newsesSet.getData();
                        if (listNewses == null || listNewses.size() < 20) {
                            pagecount = pageno;
                        }
                        if (pageno == 1) {
                            // Stamping lastTime on page 1 lets the next creation within ten
                            // minutes read the cache; DbOpt writes this value to the database.
                            newsClassify.setLastTime(System.currentTimeMillis());
                            // Groups with a null or empty inner list are dropped from the display.
                            // The unfiltered list goes to DbOpt, which skips the same groups
                            // itself.
                            List<Newses> listNews = new ArrayList<>();
                            for (Newses news : listNewses) {
                                if (news.getList() != null && news.getList().size() > 0) {
                                    listNews.add(news);
                                }
                            }
                            mNewsAdapter.setList(listNews);
                            // Only page 1 is cached, so the database always holds the first page
                            // of the latest refresh.
                            Womedia.getInstance(mActivity).getApp().getExecutor()
                                    .execute(new DbOpt(newsClassify, listNewses));
                        } else {
                            // Later pages are appended with the same empty-group filter, and only
                            // if the data is not null.
                            if (listNewses != null) {
                                for (Newses news : listNewses) {
                                    if (news.getList() != null && news.getList().size() > 0) {
                                        mNewsAdapter.getList().add(news);
                                    }
                                }
                            }
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        NewsFragment.this.load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(mActivity).toast(R.string.json_error);
                } finally {
                    // Runs for every response, whether or not it parsed, so the spinner always
                    // stops.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // the failed page is asked for again at the next end of the list
                if (pageno > 1) {
                    pageno--;
                }
                // The failure image appears only while the list has no items.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                Womedia.getInstance(mActivity).toast(R.string.http_error);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(
                mActivity.getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // before the first load has the category, that load stands for the refresh
        if (newsClassify == null) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        // Resetting both paging fields makes the callback replace the list and forgets any earlier
        // last page.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // For example, pageno 2 with pagecount 3 loads page 3, while pageno 3 with pagecount 3
        // only shows the last-page toast.
        if (pageno < pagecount) {
            pageno++;
            loadNews();
        } else {
            Womedia.getInstance(mActivity).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK and CANCELED trigger the same update; any other result code leaves the title colour
        // unchanged.
        if (resultCode == Activity.RESULT_OK
                && requestCode == START_NEWS_REQUEST_CODE) {
            changeNewsReadState();
        }
        if (resultCode == Activity.RESULT_CANCELED
                && requestCode == START_NEWS_REQUEST_CODE) {
            changeNewsReadState();
        }
    }

    /**
     * readNewsItem counts the header, so subtracting 1 gives the adapter position used for the
     * view type, and only types 1, 5 and 6 are recoloured. getChildAt indexes visible children, so
     * the index is readNewsItem minus the first visible position: readNewsItem 7 with first
     * visible 4 gives child 3. If the row has scrolled away the view is null and nothing is
     * changed.
     */
    public void changeNewsReadState() {
        if (mNewsAdapter != null) {
            int type = mNewsAdapter.getItemViewType(WomediaConstants.readNewsItem - 1);
            if (type == 1 || type == 5 || type == 6) {
                ListView mListView = mPullRefreshListView.getRefreshableView();
                int first = mListView.getFirstVisiblePosition();
                if (mListView != null) {
                    View view = mPullRefreshListView.getRefreshableView().getChildAt(WomediaConstants.readNewsItem - first);
                    if (view != null) {
                        TextView newsTitle = (TextView) view.findViewById(R.id.news_item_title);
                        newsTitle.setTextColor(getResources().getColor(R.color.darker_gray));
                        // Also lets the adapter redraw the other rows from readNewsMap.
                        mNewsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Rewrites the cache for one category. It updates the lastTime column, deletes the category's
     * Huodong rows, then saves every non-empty group's News rows tagged with category, group type
     * and group index. The index counts only non-empty groups: groups A with 2 items, an empty
     * group, and B with 1 item give A's rows index 0 and B's row index 1. InitFromDb regroups rows
     * by that index.
     */
    class DbOpt implements Runnable {
        private DbUtils db;
        private List<Newses> listNewses;
        private NewsClassify mNewsClassify;

        public DbOpt(NewsClassify mNewsClassify, List<Newses> listNewses) {
            super();
            this.mNewsClassify = mNewsClassify;
            this.listNewses = listNewses;
            // The database is taken from mActivity when the task is created, not when it runs.
            db = Womedia.getInstance(mActivity).getApp().getDb();
        }

        @Override
        public void run() {
            try {
                // Only the lastTime column is written, so other stored fields of the category are
                // left as they are.
                db.update(mNewsClassify, "lastTime");
                db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
                int postion = 0;
                for (Newses newses : listNewses) {
                    if (newses.getList() != null && newses.getList().size() > 0) {
                        for (News news : newses.getList()) {
                            news.setCategory(newsClassify.getId());
                            news.setType(newses.getType());
                            news.setPostion(postion);
                        }
                        db.saveAll(newses.getList());
                        postion++;
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    class InitAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The map is replaced here on the background thread and reaches the adapter only in
            // onPostExecute.
            readNewsMap = new HashMap<>();
            List<ReadNews> listReadNews = null;
            try {
                // On a database error the map stays empty, so every item is shown as unread.
                listReadNews = db.findAll(ReadNews.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (listReadNews != null) {
                for (ReadNews news : listReadNews) {
                    readNewsMap.put(news.getId(), news.getTitle());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips all view work if the fragment was detached while the task ran.
            if (isAdded()) {
                newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString("newsClassify"), NewsClassify.class);
                mNewsAdapter = new NewsAdapter(mActivity, mBitmapUtils, readNewsMap, newsClassify);
                mPullRefreshListView.setAdapter(mNewsAdapter);
                // reload from the network after ten minutes unless offline, otherwise use the cache
                if (System.currentTimeMillis() - newsClassify.getLastTime() < 600000L || Womedia.getInstance(mActivity).getApp().checkNetworkInfo() == 1) {
                    mInitFromDb = new InitFromDb();
                    mInitFromDb.execute();
                } else {
                    loadNews();
                }
            }
        }
    }

    /**
     * Rebuilds the cached first page of this category from the database on a background thread.
     */
    class InitFromDb extends AsyncTask<Void, Void, List<Newses>> {

        @Override
        protected List<Newses> doInBackground(Void... params) {
            List<Newses> listNewses = new ArrayList<Newses>();
            List<Huodong> listHuodong = null;
            try {
                // Sorting by postion is what makes the regrouping below correct, because each
                // group's rows must be adjacent.
                listHuodong = db.findAll(Selector.from(Huodong.class).where("category", "=", newsClassify.getId()).orderBy("postion"));
                if (listHuodong != null && listHuodong.size() > 0) {
                    int postion = -1;
                    Newses newses = null;
                    List<Huodong> huodongs = null;
                    // rows sorted by position are grouped into one Newses per position
                    for (Huodong huodong : listHuodong) {
                        // A new group starts whenever the position changes and takes its type from
                        // its first row. Positions 0, 0, 1 give one group of two rows and one
                        // group of one row.
                        if (postion != huodong.getPostion()) {
                            postion = huodong.getPostion();
                            newses = new Newses();
                            huodongs = new ArrayList<Huodong>();
                            newses.setType(huodong.getType());
                            newses.setList(huodongs);
                            listNewses.add(newses);
                        }
                        huodongs.add(huodong);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // An empty list, never null, is returned when there are no rows or the read fails, so
            // onPostExecute can safely call isEmpty.
            return listNewses;
        }

        @Override
        protected void onPostExecute(List<Newses> result) {
            if (isAdded()) {
                // The cached groups replace whatever the adapter held.
                mNewsAdapter.setList(result);
                mNewsAdapter.notifyDataSetChanged();
                NewsFragment.this.load_null_image.setVisibility(View.GONE);
                // an empty cache falls back to the network
                if (result.isEmpty()) {
                    loadNews();
                }
            }
        }
    }
}
