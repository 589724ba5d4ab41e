/*
 * Shows a service page with today's date, a weather header and a grid of service entries, and
 * routes taps on the grid to a QR scanner, other screens or a web view. onViewCreated fills the
 * date, sets the night flag and sizes the header. It then asks the application to prepare weather
 * images; each result posts to mHandler, which runs init() to show the cached list, images and
 * weather and then sets imageInit. At the same time, initWeather fetches the same data from the
 * server and fills the weather text and the grid. The QR path runs from startScan through the
 * permission result to startScanQRCode, onActivityResult and finally scanResult.
 */
package com.ralnoro.sprb.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.ElectroicActivity;
import com.ralnoro.sprb.activity.FuwuWebviewActivity;
import com.ralnoro.sprb.adapter.FuwuAdapter;
import com.ralnoro.sprb.model.Fuwu;
import com.ralnoro.sprb.model.Weather;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.utils.FastBlur;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;
import com.ralnoro.sprb.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 民生服务界面
 */
public class MinshengFragment extends Fragment {
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult only reacts
     * to results carrying this code.
     */
    private static final int REQUEST_CODE_MINSHENG_SCAN_QR = 2224;
    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 30;
    /**
     * Message codes for mHandler. A message with what 0 (the default from obtainMessage()) matches
     * neither and counts as success.
     */
    private static final int JSON_EXCEPTION = 1;
    private static final int HTTP_EXCEPTION = 2;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.weather_top_ly)
    private LinearLayout weather_top_ly;
    @ViewInject(R.id.weather_pic)
    private ImageView weather_pic;
    @ViewInject(R.id.weather_climate)
    private TextView weather_climate;
    @ViewInject(R.id.weather_temperature1)
    private TextView weather_temperature1;
    @ViewInject(R.id.weather_temperature2)
    private TextView weather_temperature2;
    @ViewInject(R.id.weather_tip)
    private TextView weather_tip;
    @ViewInject(R.id.weather_pm)
    private TextView weather_pm;
    @ViewInject(R.id.weather_city)
    private TextView weather_city;
    @ViewInject(R.id.gridview)
    private GridView gridview;
    private BitmapUtils mBitmapUtils;

    /**
     * Service entries for the grid. init() fills this from the application's cache; the network
     * handler only builds its own list while this is still null.
     */
    private List<Fuwu> fuwuList;

    /**
     * Becomes true at the end of init(). After that, a network response no longer loads the header
     * or icon images and only refreshes the weather text.
     */
    private boolean imageInit;

    /**
     * True from 18:00 through 04:59; selects the night header picture in both init() and
     * initWeather. It is only ever set to true here.
     */
    private boolean night;

    private WomediaApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fuwu_layout, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar ca = Calendar.getInstance();
        int month = ca.get(Calendar.MONTH);//获取月份（从0开始）
        int dayOfMonth = ca.get(Calendar.DATE);//获取日
        int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);//获取星期
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0-based index into the
        // week array; Monday (2) reads index 1.
        String week = getResources().getStringArray(R.array.week)[dayOfWeek - 1];
        // MONTH is 0-based, so on March 5 month is 2 and the text starts with "3/5", followed by
        // the week string.
        date.setText((month + 1) + "/" + dayOfMonth + week);

        // HOUR_OF_DAY is 0–23, so this covers 18–23 and 0–4. For example, 17 is day, 18 is night,
        // 4 is night and 5 is day.
        if ((hour > 17 && hour < 24) || (hour >= 0 && hour < 5)) {
            night = true;
        }

        int width = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels; // 屏幕宽度（像素）
        int height = width / 2;                                                        // 顶部区域高度为宽度的一半
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Sizes the header at a 2:1 ratio; a 1080 px wide screen gives a 540 px tall header.
        weather_top_ly.setLayoutParams(params);
        // Shared loader for the header picture. The default image appears while loading and on
        // failure; the failure callbacks below cast that drawable to BitmapDrawable, so it must be
        // one.
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.fuwu_top_default_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.fuwu_top_default_image);

        app = (WomediaApplication) getActivity().getApplication();
        // All three callbacks go through mHandler, so init() always runs from handleMessage
        // whichever way image preparation ends; the message code only decides which toast comes
        // first.
        app.initImageData(new WomediaApplication.WeatherImageCallback() {
            @Override
            public void initImageEnd() {
                // obtainMessage() with no code gives what 0, which means success: no toast, just
                // init().
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }

            @Override
            public void initImageException() {
                Message msg = mHandler.obtainMessage(JSON_EXCEPTION);
                mHandler.sendMessage(msg);
            }

            @Override
            public void initImageHttpException() {
                Message msg = mHandler.obtainMessage(HTTP_EXCEPTION);
                mHandler.sendMessage(msg);
            }
        });
        // Starts the network request at once, without waiting for image preparation. Its response
        // may arrive before or after init(), and imageInit decides whether it still loads images.
        initWeather();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled scans. On success the decoded text comes in the "result" extra.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE_MINSHENG_SCAN_QR) {
                String result = data.getStringExtra("result");
                scanResult(result);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_CAMERA) {
            // An interrupted request gives an empty grantResults, which is treated as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                startScanQRCode();
            }else {
                Toast.makeText(getActivity(), R.string.need_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toasts for the two error codes, then calls init() in every case, so cached data is shown
     * even when image preparation failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JSON_EXCEPTION:
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                    break;
                case HTTP_EXCEPTION:
                    Womedia.getInstance(getActivity()).toast(R.string.http_error);
                    break;
            }
            init();
        }
    };

    /**
     * Binds the list to the grid and sets up click routing. A null list leaves the grid untouched.
     * Icons use their own loader: RGB_565, capped at a third of the screen size, disk cache on,
     * one thread per entry.
     */
    private void initData(final List<Fuwu> fuwuList) {
        if (fuwuList == null) {
            return;
        }
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadingImage(R.drawable.fuwu_gridview_item_default_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.fuwu_gridview_item_default_icon);
        bitmapUtils.configThreadPoolSize(fuwuList.size());
        FuwuAdapter adapter = new FuwuAdapter(getActivity(), fuwuList, bitmapUtils);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = mInflater.inflate(R.layout.fuwu_gridview_item, null);
        // Measures one item layout with no constraints to get its natural width, which sets the
        // column count.
        child.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int width = child.getMeasuredWidth();         // 单个item宽度
        int screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels; // 屏幕宽度（像素）
        // Integer division gives how many whole items fit across the screen, ignoring the gaps.
        int numColumns = screenWidth / width;        // 列数
        int gapWidth = DensityUtil.dip2px(getActivity(), 10);
        // Allows a gap at each side and between columns. With a 1080 px screen, a 200 px item and
        // a 30 px gap, 5 columns need 6*30+1000=1180 px, so the count drops to 4. It only drops
        // once, without checking again.
        numColumns = ((numColumns + 1) * gapWidth + width * numColumns) <= screenWidth ? numColumns : numColumns - 1;
        gridview.setNumColumns(numColumns);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fuwu fuwu = fuwuList.get(position);
                // The type string chooses the target. "1" opens the scanner, "4" opens
                // ElectroicActivity with the name and the id as category, and "7" starts
                // PagePeopleVoiceFragment with the name. Any other type opens the web view with
                // the name and reurl.
                if("1".equals(fuwu.getType())) {
                    startScan();
                }else if("4".equals(fuwu.getType())) {
                    Intent intent = new Intent(getActivity(), ElectroicActivity.class);
                    intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
                    intent.putExtra("category", fuwu == null ? "" : fuwu.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }else if("7".equals(fuwu.getType())) {
                    Intent intent = new Intent(getActivity(), PagePeopleVoiceFragment.class);
                    intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }else {
                    Intent intent = new Intent(getActivity(), FuwuWebviewActivity.class);
                    intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
                    intent.putExtra("reurl", fuwu == null ? "" : fuwu.getReurl());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            }
        });
    }

    /**
     * Sends a GET with action=list and db=lq_sp. The reply holds an "error" code and a "data"
     * array whose entries are typed "weather" or "apply"; each entry is handled in order within
     * one loop.
     */
    private void initWeather() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("db", "lq_sp");
        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.portal.example/api/a/service.ashx", params);
        HttpUtils httpUtils = HttpUtilsClient.getHttpClient(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A non-zero error code only shows the data_null toast, and neither the
                    // weather nor the grid is touched.
                    if (jsonObject.getInt("error") != 0) {
                        Womedia.getInstance(getActivity()).toast(R.string.data_null);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Only the first element of the weather list is parsed; an empty list
                            // skips the weather entry.
                            if ("weather".equals(object.getString("type"))
                                    && object.getJSONArray("list").length() > 0) {
                                Weather weather = JsonParser.parseJsonStrToBean(object.getJSONArray("list").getString(0), Weather.class);
                                if (weather != null) {
                                    // Night loads nightpic and day loads daypic into the header.
                                    // Both the loaded picture and the fallback are blurred by
                                    // boxBlurFilter with 5 passes and ratio 5 in each direction.
                                    if (night) {
                                        if (!imageInit) {
                                            mBitmapUtils.display(weather_top_ly, weather.getNightpic(), new BitmapLoadCallBack<View>() {
                                                @Override
                                                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                                                    container.setBackgroundDrawable(boxBlurFilter(bitmap, 5, 5f, 5f));
                                                }

                                                @Override
                                                public void onLoadFailed(View container, String uri, Drawable drawable) {
                                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                                    container.setBackgroundDrawable(boxBlurFilter(bitmapDrawable.getBitmap(), 5, 5f, 5f));
                                                }
                                            });
                                        }
                                    } else {
                                        if (!imageInit) {
                                            mBitmapUtils.display(weather_top_ly, weather.getDaypic(), new BitmapLoadCallBack<View>() {
                                                @Override
                                                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                                                    container.setBackgroundDrawable(boxBlurFilter(bitmap, 5, 5f, 5f));
                                                }

                                                @Override
                                                public void onLoadFailed(View container, String uri, Drawable drawable) {
                                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                                    container.setBackgroundDrawable(boxBlurFilter(bitmapDrawable.getBitmap(), 5, 5f, 5f));
                                                }
                                            });
                                        }
                                    }
                                    // The weather icon uses a separate loader without default
                                    // images. When it loads, it is shown at half its pixel size;
                                    // when it fails, the view is left as it was.
                                    if (!imageInit) {
                                        BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
                                        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
                                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
                                        bitmapUtils.configDiskCacheEnabled(true);
                                        bitmapUtils.display(weather_pic, weather.getPic(), new BitmapLoadCallBack<View>() {
                                            @Override
                                            public void onLoadCompleted(View view, String uri, Bitmap bitmap,
                                                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                                                view.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
                                                view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                            }

                                            @Override
                                            public void onLoadFailed(View view, String uri, Drawable drawable) {

                                            }
                                        });
                                    }
                                    // The text fields are refreshed on every successful response,
                                    // even when imageInit has already blocked the image loads.
                                    weather_climate.setText(weather.getClimate() + " " + weather.getWind());
                                    weather_temperature1.setText(weather.getTemperature1());
                                    weather_temperature2.setText("~" + weather.getTemperature2());
                                    weather_tip.setText(weather.getTip());
                                    weather_pm.setText(weather.getPm2d5());
                                    weather_city.setText(weather.getCity());
                                }
                            } else if (fuwuList == null && "apply".equals(object.getString("type"))) {
                                fuwuList = new ArrayList<Fuwu>();
                                JSONArray fuwuArray = object.getJSONArray("list");
                                for (int j = 0; j < fuwuArray.length(); j++) {
                                    Fuwu fuwu = JsonParser.parseJsonStrToBean(fuwuArray.getString(j), Fuwu.class);
                                    fuwuList.add(fuwu);
                                }
                                initData(fuwuList);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }

    /**
     * Copies the bitmap's pixels into an int array. Each loop pass blurs in→out with width w, then
     * out→in with the dimensions swapped, so after the loop the result is back in inPixels. The
     * fractional pair follows the same pattern, and inPixels is written into a new ARGB_8888
     * bitmap the same size as the source.
     */
    private Drawable boxBlurFilter(Bitmap bmp, int radius, float hRatio, float vRatio) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] inPixels = new int[w * h];
        int[] outPixels = new int[w * h];
        Bitmap dstBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.getPixels(inPixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < radius; i++) {
            FastBlur.blur(inPixels, outPixels, w, h, hRatio);
            FastBlur.blur(outPixels, inPixels, h, w, vRatio);
        }
        FastBlur.blurFractional(inPixels, outPixels, w, h, hRatio);
        FastBlur.blurFractional(outPixels, inPixels, h, w, vRatio);
        dstBmp.setPixels(inPixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(dstBmp);
    }

    /**
     * Shows cached data. It takes the application's service list and binds it if present, and
     * decodes the header and icon pictures saved under SAVE_DIR/download. It fills the weather
     * text from the application's stored Weather object, then sets imageInit so later network
     * responses skip the image loads.
     */
    private void init() {
        fuwuList = Womedia.getInstance(getActivity()).getApp().getFuwuList();
        if (fuwuList != null) {
            initData(fuwuList);
        }
        // Builds paths such as SAVE_DIR + "/download/nightpic". BitmapFactory.decodeFile returns
        // null for a missing or undecodable file.
        String nightImagePath = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "nightpic";
        String dayImagePath = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "daypic";
        if (night) {
            weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(nightImagePath)));
        } else {
            weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(dayImagePath)));
        }

        String weatherPicPath = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "weatherpic";
        Bitmap bmp = BitmapFactory.decodeFile(weatherPicPath);
        if (bmp != null) {
            // Halves the icon's pixel size as the network path does; an 120x80 bitmap gets a 60x40
            // layout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bmp.getWidth() / 2, bmp.getHeight() / 2);
            weather_pic.setLayoutParams(lp);
            weather_pic.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
        }

        Weather weather = Womedia.getInstance(getActivity()).getApp().getObject(Weather.class);
        if (weather != null) {
            weather_climate.setText(weather.getClimate() + " " + weather.getWind());
            weather_temperature1.setText(weather.getTemperature1());
            weather_temperature2.setText("~" + weather.getTemperature2());
            weather_tip.setText(weather.getTip());
            weather_pm.setText(weather.getPm2d5());
            weather_city.setText(weather.getCity());
        }
        imageInit = true;
    }

    private void startScan() {
        // Runtime camera permission only exists from API 23; on older versions it is granted at
        // install, so the scanner opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the permission is missing, the scan starts from onRequestPermissionsResult once
            // access is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 检查摄像头使用权限是否已经获取
                requestPermissions(new String[] { Manifest.permission.CAMERA },
                        REQUEST_PERMISSION_CAMERA);
            } else {
                // 如果已经获取权限
                startScanQRCode();
            }
        }else {
            startScanQRCode();
        }
    }

    /**
     * Started for a result so onActivityResult receives the decoded text under
     * REQUEST_CODE_MINSHENG_SCAN_QR.
     */
    private void startScanQRCode() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MINSHENG_SCAN_QR);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void scanResult(String result) {
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Uri uri = Uri.parse(result);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }else if (result.startsWith("www.")) {
            Uri uri = Uri.parse("http://" + result);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.scan_result);
            builder.setMessage(result);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
