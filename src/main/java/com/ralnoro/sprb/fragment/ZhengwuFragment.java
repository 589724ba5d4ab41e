/*
 * Shows one news category as a pull-to-refresh grid, paging through a remote JSON list 20 groups
 * at a time and caching the first page in the local database. When the view is created, it fetches
 * page 1 if the category's last fetch is at least ten minutes old and the network check allows it;
 * otherwise it rebuilds the groups from cached rows. loadNews serves both refresh and paging.
 * pageno and pagecount are shared by onRefresh, onLastItemVisible and the request callbacks. A
 * successful first page replaces the adapter list and hands the raw groups to DbOpt on a
 * background executor.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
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
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.activity.VideoActivty;
import com.ralnoro.sprb.adapter.ZhengwuAdapter;
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.NewsClassify;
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
 * The fragment is its own refresh listener and its own end-of-list listener, so both gestures lead
 * into loadNews.
 */
public class ZhengwuFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>,
      PullToRefreshBase.OnLastItemVisibleListener {

   //自定义的组件 
   @ViewInject(R.id.pull_to_refresh_gridview) private PullToRefreshGridView mPullRefreshGridView;
   /**
    * Hidden as soon as any data or failure view is shown.
    */
   @ViewInject(R.id.load_null_image) private ImageView load_null_image;

   //数据库的操作类
   private DbUtils db;
   //列数
   private int numColumns;

   //图片类型的数据， 图片的配置
   private BitmapUtils mBitmapUtils;
   //第几页
   private int pageno = 1;
   //总共多少页
   private int pagecount = Integer.MAX_VALUE;
   //适配器
   private ZhengwuAdapter adapter;
   //失败的图片
   private ImageView load_failure_image;
   // 新闻分类
   private NewsClassify newsClassify;
   
   //在外部来实例化的类 
   public static ZhengwuFragment newInstance(NewsClassify newsClassify, int numColumns) {

      // 在fragment创建实例，需要用到Bundle来传递数据
      ZhengwuFragment fragment = new ZhengwuFragment();
      // Arguments survive fragment re-creation; the category travels as a JSON string and is
      // parsed back in onViewCreated.
      Bundle args = new Bundle();

      args.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
      args.putInt("numColumns", numColumns);

      fragment.setArguments(args);

      return fragment;
   }

   //onCreateView 用来实现 fragment的主布局 
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.pull_to_refresh_gridview_layout, null);
      //当网络失败的时候，显示的图标 
      load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
      // The @ViewInject fields stay null until this runs, and the @OnItemClick handler is bound
      // here too, so nothing may touch the grid before it.
      ViewUtils.inject(this, view);
      // 给数据库操作赋值 
      db = Womedia.getInstance(getActivity()).getApp().getDb();
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      //对图片显示的配置 
      mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
      mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
      mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
      // Up to 20 image loads may run at once.
      mBitmapUtils.configThreadPoolSize(20);

      //只支持从顶部开始刷新
      mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);
      //列数 
      numColumns = getArguments().getInt("numColumns");
      //网格的列数 
      mPullRefreshGridView.getRefreshableView().setNumColumns(numColumns);
      //适配器类
      adapter = new ZhengwuAdapter(getActivity(), mBitmapUtils, numColumns, 0.75f);
      //设置适配器
      mPullRefreshGridView.setAdapter(adapter);
      //对滚动的时候的监听 
      mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));

      // Scrolling to the bottom requests the next page through onLastItemVisible.
      mPullRefreshGridView.setOnLastItemVisibleListener(this);

      mPullRefreshGridView.setOnRefreshListener(this);

      // Must be parsed before the freshness check and loadNews, which read its lastTime and id.
      newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString("newsClassify"), NewsClassify.class);
    //如果超过十分钟来自动的从网络加载
      if (System.currentTimeMillis() - newsClassify.getLastTime() >= 600000L
            && Womedia.getInstance(getActivity()).getApp().checkNetworkInfo() != 1) {
         loadNews();
      } else {
         try {
            // Reached when the last fetch is under ten minutes old (for example 540000 ms <
            // 600000) or the network check returns 1. Rows come back sorted by saved position, so
            // each group's rows are contiguous.
            List<Huodong> huodongs = db.findAll(Selector.from(Huodong.class).where("category", "=", newsClassify.getId())
                  .orderBy("postion"));

            if (huodongs != null) {
               List<Newses> newsesList = new ArrayList<Newses>();
               List<Huodong> newses = null;

               // -1 never equals a saved position, because DbOpt numbers positions from 0, so the
               // first row always opens a group.
               int position = -1;
               // Example: rows with positions 0, 0, 1 give two groups of sizes 2 and 1, each typed
               // from its first row.
               for (Huodong huodong : huodongs) {
                  // 位置变化时开始新的一组
                  if (position != huodong.getPostion()) {
                     position = huodong.getPostion();
                     Newses group = new Newses();
                     newses = new ArrayList<Huodong>();
                     group.setType(huodong.getType());
                     group.setList(newses);

                     newsesList.add(group);
                  }
                  newses.add(huodong);
               }

               adapter.setList(newsesList);

               // Hidden whenever the query returns a list, even an empty one.
               load_null_image.setVisibility(View.GONE);
            }
         } catch (DbException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Uses whatever pageno holds at call time, so callers set it before calling.
    */
   private void loadNews() {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("action", "list");
      // 20 per page matches the size < 20 check that detects the last page.
      params.put("per", 20);
      params.put("page", pageno);
      params.put("category", newsClassify.getId());
      params.put("db", "lq_sp");
      //请求网络 
      String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.news.example/api/a/posts.ashx", params);
      // 加载 网络，解析网络并且进行刷新 
      HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

         // 这个其实就是类似于ajax，就是异步的发送网络请求 
         @Override
         public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
               //根据json 字符串解析 完成
               NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);

               // Only error "0" counts as success; any other value leaves the list unchanged, and
               // the finally block still ends the refresh.
               if (null != newsesSet && "0".equals(newsesSet.getError())) {
                  // 如果返回的结果数集合小于20，表示肯定是最后一页  
                  List<Newses> listNewses = newsesSet.getData();
                  // Example: page 3 returning 12 groups sets pagecount to 3, so the next
                  // onLastItemVisible finds 3 < 3 false and shows the last-page toast.
                  if (listNewses == null || listNewses.size() < 20) {
                     pagecount = pageno;
                  }
                  //如果是第一页
                  if (pageno == 1) {
                     // 修改该类别的最后修改时间
                     newsClassify.setLastTime(System.currentTimeMillis());
                     //最后的数据保存 
                     List<Newses> newsesList = new ArrayList<Newses>();
                     // Groups with no items are dropped from display, but the full listNewses goes
                     // to DbOpt, which skips them the same way.
                     for (Newses newses : listNewses) {
                        if (newses.getList() != null && newses.getList().size() > 0) {
                           newsesList.add(newses);
                        }
                     }
                     // Replaces rather than appends, so a pull-to-refresh discards pages loaded
                     // earlier.
                     adapter.setList(newsesList);
                     //将加载的数据进行保存 
                     // 异步保存数据，这样不会影响到 主线程的执行
                     Womedia.getInstance(getActivity()).getApp().getExecutor()
                           .execute(new DbOpt(newsClassify, listNewses));
                  } else {
                     // 加载更多时，只是进行添加 
                     if (listNewses != null) {
                        for (Newses newses : listNewses) {
                           if (newses.getList() != null && newses.getList().size() > 0) {
                              // Appends to the adapter's own list; the notifyDataSetChanged below
                              // is what redraws it.
                              adapter.getList().add(newses);
                           }
                        }
                     }

                  }
                  // Runs for both first and later pages.
                  adapter.notifyDataSetChanged();
                  load_null_image.setVisibility(View.GONE);
               }
            } catch (Exception e) {
               // Any exception while parsing or updating shows the JSON error toast, and the
               // spinner is still closed in finally.
               Womedia.getInstance(getActivity()).toast(R.string.json_error);
            } finally {
               //加载完成之后，结束刷新 
               mPullRefreshGridView.onRefreshComplete();
            }
         }

         @Override
         public void onFailure(HttpException error, String msg) {
            // the failed page is asked for again at the next end of the list
            if (pageno > 1) {
               pageno--;
            }
            // The grid shows this image only while its adapter is empty; load_null_image is hidden
            // so the two never overlap.
            mPullRefreshGridView.setEmptyView(load_failure_image);
            load_null_image.setVisibility(View.GONE);

            mPullRefreshGridView.onRefreshComplete();
            Womedia.getInstance(getActivity()).toast(R.string.http_error);
         }
      });
   }

   // 点击GRIDVIEW实现跳转 
   @OnItemClick(R.id.pull_to_refresh_gridview)
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // position indexes the adapter list directly. Every group there has at least one item, from
      // either the size > 0 filter or the cache grouping, so get(0) always finds an element.
      Newses newses = adapter.getList().get(position);
      News news = newses.getList().get(0);
      Intent intent = null;
      // Labels are checked in order. "1" opens AtlasActivity only when pics is empty; otherwise it
      // falls through to the web view.
      if ("4".equals(news.getLabel())) {
         intent = new Intent(getActivity(), VideoActivty.class);
         intent.putExtra("id", news.getId());
         intent.putExtra("iscomment", news.isIscomment());
      } else if ("3".equals(news.getLabel())) {
         intent = new Intent(getActivity(), LiveActivity.class);
         intent.putExtra("category", news.getKeys());
         intent.putExtra("ali_url", news.getAli_url());
      } else if ("2".equals(news.getLabel())) {
         intent = new Intent(getActivity(), SpecialActivity.class);
         intent.putExtra("topicid", news.getKeys());
      }else if("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())){
         intent = new Intent(getActivity(), AtlasActivity.class);
         intent.putExtra("id", news.getId());
      }else {
         intent = new Intent(getActivity(), NewsWebviewActivity.class);
         intent.putExtra("id", news.getId());
         intent.putExtra("iscomment", news.isIscomment());
      }

      // Extras shared by every branch, added after the target screen is chosen.
      intent.putExtra("link", news.getLink());
      intent.putExtra("sharelink", news.getShare_url());
      intent.putExtra("title", news.getTitle());
      intent.putExtra("sharePic", news.getPic());
      intent.putExtra("des", news.getDes());

      getActivity().startActivity(intent);
      // Replaces the default transition with a slide in from the right while the current screen
      // stays still.
      getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
   }

   @Override
   public void onLastItemVisible() {
      // pagecount starts at Integer.MAX_VALUE, so paging is allowed until a short page is
      // received. A pull-to-refresh sets both back.
      if (pageno < pagecount) {
         // pageno is raised before the request; onFailure lowers it again.
         pageno++;
         loadNews();
      } else {
         Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
         // Ends the footer spinner that the end-of-list gesture may have started.
         mPullRefreshGridView.onRefreshComplete();
      }
   }

   @Override
   public void onRefresh(PullToRefreshBase<GridView> refreshView) {
      // Stamps the pull header with the current date and time in abbreviated form.
      String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
      // Resetting both counters lets paging start over after a refresh.
      pageno = 1;
      pagecount = Integer.MAX_VALUE;
      loadNews();
   }

   /**
    * Replaces one category's cached rows with the new first page; it runs on the app executor, off
    * the calling thread.
    */
   class DbOpt implements Runnable {

      private DbUtils db;
      private NewsClassify mNewsClassify;
      private List<Newses> listNewses;

      public DbOpt(NewsClassify mNewsClassify, List<Newses> listNewses) {
         this.mNewsClassify = mNewsClassify;
         this.listNewses = listNewses;
         // The database is looked up here, when the task is built, before run executes on the
         // executor.
         db = Womedia.getInstance(getActivity()).getApp().getDb();
      }

      @Override
      public void run() {
         try {
            // Persists the new lastTime, so the next freshness check in onViewCreated sees this
            // fetch.
            db.update(mNewsClassify, "lastTime");
            // Old rows for the category are deleted first, so repeated refreshes don't pile up
            // duplicates.
            db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
            // Only groups that are kept get a position, so position counts 0, 1, 2… with no gaps and
            // matches the order the adapter shows. For example, groups [A, empty, B] are saved as
            // positions 0 and 1.
            int position = 0;
            for (Newses newses : listNewses) {
               if (newses.getList() != null && newses.getList().size() > 0) {
                  for (News news : newses.getList()) {
                     news.setCategory(newsClassify.getId());
                     news.setType(newses.getType());
                     news.setPostion(position);
                  }
                  // Each group's items are saved together, all carrying the same position.
                  db.saveAll(newses.getList());
                  position++;
               }
            }
         } catch (DbException e) {
            e.printStackTrace();
         }
      }
   }
}
