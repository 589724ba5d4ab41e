/*
 * Launch screen that shows the startup ad and then opens SlidingActivity. On first boot an
 * agreement dialog must be accepted before anything else runs. Every later path goes through the
 * storage permission, and granting it sets up the save directory and the image cache, starts the
 * app's data loads, fetches the startup config and starts the third-party SDKs. The server config
 * picks a video, a GIF or a picture and sets how long to wait. A Handler countdown, the skip
 * button or a double back press ends the screen.
 */
package com.ralnoro.sprb.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.utils.AlxGifHelper;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.utils.SharedPreferenceUtil;
import com.ralnoro.sprb.utils.UmInitConfig;
import com.ralnoro.sprb.view.CommonDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends Activity {
	@ViewInject(R.id.activity_welcome_layout_welcome_ImageView)
	ImageView activity_welcome_layout_welcome_ImageView;
	@ViewInject(R.id.activity_welcome_layout_welcome_GifImageView)
	GifImageView activity_welcome_layout_welcome_GifImageView;
	@ViewInject(R.id.progress_wheel)
	private ProgressWheel progress_wheel;
	@ViewInject(R.id.tv_progress)
	private TextView tv_progress;
	@ViewInject(R.id.skipBtn)
	private Button skipBtn;

	@ViewInject(R.id.surfaceView)
	private SurfaceView surfaceView;

	@ViewInject(R.id.layoutPlay)
	private LinearLayout layoutPlay;

	private MediaPlayer mediaPlayer;

	private BitmapUtils mBitmapUtils;

	/**
	 * Time in ms of the last Back press that showed the exit toast; a second press within 2000 ms
	 * of it leaves the app.
	 */
	private long mExitTime;

	/**
	 * True when the video is streamed from the server URL rather than a local copy; only then does
	 * startActivity(Class) pass videoUrl on as "videourl".
	 */
	private boolean isLoad = false;

	private String videoUrl;

	/**
	 * Empty until the user accepts the first-boot agreement; a non-empty value skips the dialog.
	 */
	private String first;

	/**
	 * Request codes tell apart the results that come back to onRequestPermissionsResult and
	 * onActivityResult.
	 */
	private static final int REQUEST_STORAGE_PERMISSIONS = 1;

	private static String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static final int REQUEST_READ_PHONE_STATE = 2;

	private static String[] READ_PHONE_STATE = {
			Manifest.permission.READ_PHONE_STATE
			};

	private static final int REQUEST_SETTING_INTENT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Grey mode sets saturation 0 on a hardware layer over the whole decor view. The flag is
		// written by loadImg, so a change from the server shows on the next launch, not this one.
		if(SPCommonUtil.getDeathGrey(getApplicationContext())){
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);
		}
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			View decorView = window.getDecorView();
			decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					// 去掉顶部状态栏的内边距，使内容延伸到状态栏下方
					WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
					return defaultInsets.replaceSystemWindowInsets(
							defaultInsets.getSystemWindowInsetLeft(),
							0,
							defaultInsets.getSystemWindowInsetRight(),
							defaultInsets.getSystemWindowInsetBottom());
				}
			});
			// Asks for a new inset pass at once, so the listener above also applies to the current
			// layout.
			ViewCompat.requestApplyInsets(decorView);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.transparent));
		}

		// Fills the @ViewInject fields and sets the @ContentView layout; every view field is null
		// before this call.
		ViewUtils.inject(this);

		activity_welcome_layout_welcome_ImageView.setVisibility(View.VISIBLE);

		first = SPCommonUtil.getFirstBoot(getApplicationContext());
		if (TextUtils.isEmpty(first)) {
			initDialog();
		} else {
			requestReadWriteStorage();
		}

	}

	@OnClick({ R.id.skipBtn })
	public void onClick(View v) {
		if (v.getId() == R.id.skipBtn) {
			// Cancels the pending countdown tick so the runnable can't finish the screen or start
			// the home screen a second time.
			mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
			finish();
			startActivity(SlidingActivity.class);
		}
	}

	/**
	 * Shrinks the SurfaceView to fit layoutPlay with the video's aspect ratio kept. A 1920x1080
	 * video in a 1080x1920 layout gives ratios 1.78 and 0.56, so max is 1.78 and the view becomes
	 * 1080x608. A video that already fits keeps its own size.
	 */
	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			int vw = mediaPlayer.getVideoWidth();
			int vh = mediaPlayer.getVideoHeight();

			int lw = layoutPlay.getWidth();
			int lh = layoutPlay.getHeight();

			if (vw > lw || vh > lh) {
				float max = Math.max((float) vw / (float) lw, (float) vh / (float) lh);

				int width = (int) Math.ceil(vw / max);
				int height = (int) Math.ceil(vh / max);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.gravity = Gravity.CENTER;

				surfaceView.setLayoutParams(layoutParams);
			}

			mediaPlayer.start();
			activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);
		}
	};

	/**
	 * Creates the player only once; play() uses mediaPlayer without a null check, so this must run
	 * before it.
	 */
	private void initMedia() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(onPreparedListener);
		}
	}

	/**
	 * The player can only be given a display once the surface exists, so the setup waits for
	 * surfaceCreated. Each call adds one more callback to the holder.
	 */
	private void play(final String videoUrl) {
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Puts the player back in the idle state, which setDataSource requires.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(videoUrl);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// The stream buffers off this thread; onPreparedListener starts playback once
					// it is ready.
					mediaPlayer.prepareAsync();
					mediaPlayer.setDisplay(surfaceView.getHolder());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	/**
	 * 首次启动时的协议对话框
	 */
	private void initDialog() {

		// Positive saves the first-boot marker and goes on to the permission step. Negative closes
		// the screen. The two link callbacks open the policy pages and leave the dialog open.
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setSingle(false)
				.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
					@Override
					public void onPositiveClick() {

						// Gson turns the string into a quoted JSON string, so the stored value is
						// never empty, and that is all onCreate checks.
						SPCommonUtil.saveFirstBoot(getApplicationContext(),new Gson().toJson("firstOpen"));
						requestReadWriteStorage();
						dialog.dismiss();
					}

					@Override
					public void onNegtiveClick() {
						dialog.dismiss();
						finish();
					}

					@Override
					public void onTextViewClick() {
						Intent intent = new Intent(WelcomeActivity.this,
								SecretActivity.class);
						startActivity(intent);
					}

					@Override
					public void onUserAgreementViewClick() {
						startActivity(new Intent(WelcomeActivity.this,UserAgreementActivity.class));
					}

				}).show();
	}

	/**
	 * 加载启动图片
	 */
	private void loadImg() {
		// Query parameters handed to the app's URL builder together with the endpoint.
		ArrayMap<String, Object> objectArrayMap = new ArrayMap<String, Object>();
		objectArrayMap.put("db", "lq_sp");
		objectArrayMap.put("action", "list");
		String url = Womedia.getInstance(getApplicationContext())
				.getApp().getUrl(
				"http://m.news-portal.example/api/a/start.ashx",
				objectArrayMap);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The root must hold "ad" as a JSON-encoded string, plus "bg". "ad"
							// must hold "video", "gif", "pic" and "time". A missing key or bad
							// JSON throws into the catch below, which falls back to the saved
							// picture.
							JSONObject rootObject = new JSONObject(responseInfo.result);
							JSONObject jsonObject = new JSONObject(rootObject.getString("ad"));
							String bg = rootObject.getString("bg");
							if("4".equals(bg)){
								SPCommonUtil.saveDeathGrey(getApplicationContext(),true);
							}else{
								SPCommonUtil.saveDeathGrey(getApplicationContext(),false);
							}
							// Video wins over GIF, and GIF wins over picture; a null or empty
							// value moves on to the next choice.
							if (!jsonObject.isNull("video")	&& !TextUtils.isEmpty(jsonObject.getString("video"))) {
								initMedia();
								videoUrl = SPCommonUtil.getWelcomeVideoUrl(getApplicationContext());
								String welcomeVideoLocal = SPCommonUtil
										.getWelcomeVideoLocal(getApplicationContext());
								// Streams from the server when no URL is saved, the saved URL
								// differs from the new one, or there is no local file. Otherwise
								// it plays the local file.
								if (TextUtils.isEmpty(videoUrl)
										|| !videoUrl.equals(jsonObject.getString("video"))
										|| TextUtils.isEmpty(welcomeVideoLocal)) {
									videoUrl = jsonObject.getString("video");
									play(videoUrl);
									isLoad = true;
								} else {
									play(welcomeVideoLocal);
									isLoad = false;
								}
								activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);
							} else if (!jsonObject.isNull("gif")&&!TextUtils.isEmpty(jsonObject.getString("gif"))) {
									surfaceView.setVisibility(View.GONE);
									activity_welcome_layout_welcome_GifImageView.setVisibility(View.VISIBLE);
									progress_wheel.setVisibility(View.VISIBLE);
									tv_progress.setVisibility(View.VISIBLE);
									int screenWidth = getScreenWidth(WelcomeActivity.this);
									AlxGifHelper.displayImage(jsonObject.getString("gif"), activity_welcome_layout_welcome_GifImageView, progress_wheel, tv_progress, screenWidth);
							} else {
								surfaceView.setVisibility(View.GONE);
								String jsonPicUrl = jsonObject
										.getString("pic");
								String welcomeUrl = SPCommonUtil
										.getWelcomeUrl(getApplicationContext());
								// When the URL equals the saved one, the picture is already on
								// screen from haveStoragePermission, so it is only loaded and
								// saved when it has changed.
								if (!jsonPicUrl.equals(welcomeUrl)) {
									mBitmapUtils.display(
											activity_welcome_layout_welcome_ImageView,
											jsonPicUrl);
									SPCommonUtil.saveWelcomeUrl(getApplicationContext(), jsonPicUrl);
								}
							}
							// "time" is in seconds and replaces the default of 2. A value that
							// isn't a number throws into the catch, which still starts the
							// countdown.
							if (!TextUtils.isEmpty(jsonObject.getString("time"))) {
								autohomeDelay = Long.parseLong(jsonObject.getString("time"));
								delayedStartHome();
							} else {
								delayedStartHome();
							}
						} catch (Exception e) {
							// Any parsing failure falls back to the saved picture and the current
							// countdown value.
							String welcomeUrl = SPCommonUtil
									.getWelcomeUrl(getApplicationContext());
							mBitmapUtils.display(
									activity_welcome_layout_welcome_ImageView,
									welcomeUrl);
							delayedStartHome();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the saved picture is shown and the default
						// countdown runs.
						String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
						mBitmapUtils.display(
								activity_welcome_layout_welcome_ImageView,
								welcomeUrl);
						delayedStartHome();
					}
				});
	}

	/**
	 * Width of the default display in pixels, which AlxGifHelper receives for sizing the GIF.
	 */
	private int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display d = activity.getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		return dm.widthPixels;
	}

	 /**
	  * Order: the X5 core, then crash reporting, then the phone-state permission. That permission
	  * step leads to initUm either at once or from the permission result.
	  */
	 private void initThirdSdk(){
		 initTbs();
		 initBugly();
		 requestReadPhoneState();
	 }

	/**
	 * Stores "uminit" as "1" and reports consent before the analytics SDK is set up; it also flags
	 * permission as granted to the Tencent SDK.
	 */
	private void initUm() {
		UMConfigure.setLogEnabled(true);
		SharedPreferenceUtil.getInstance(getApplicationContext()).put("uminit", "1");
		UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
		UmInitConfig umInitConfig = new UmInitConfig();
		umInitConfig.UMinit(getApplicationContext());
		Tencent.setIsPermissionGranted(true);
	}

	private void initTbs(){
		// The callback only logs whether the X5 view finished initialising.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成回调
				Log.d("app"," onViewInitFinished is "+arg0);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		// x5內核初始化接口
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	private void initBugly(){
		Context context = getApplicationContext();
		// 获取当前包名
		String packageName = context.getPackageName();
		// 获取当前进程名
		String processName = WomediaApplication.getProcessName(android.os.Process.myPid());
		// 设置是否为上报进程
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Reports crashes only from the main process, whose name equals the package name, or when
		// the name can't be found.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		// 初始化Bugly
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Restarts the countdown. Removing the pending tick first means repeated calls never run two
	 * countdowns at once. The first tick comes after one second.
	 */
	private void delayedStartHome() {
		skipBtn.setVisibility(View.VISIBLE);
		mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
		skipBtn.setText("跳过(" + autohomeDelay + "s)");
		mGoHomeHandler.postDelayed(mGoHomeRunnable, 1000);
	}

	/**
	 * Seconds left before the home screen opens. With "time" = 5 the label reads 5s, then 4, 3, 2,
	 * 1 and 0 one second apart, and at 0 the screen closes.
	 */
	private long autohomeDelay = 2;
	Handler mGoHomeHandler = new Handler();
	/**
	 * Each run takes one second off, updates the label, and posts itself again until the count
	 * reaches 0.
	 */
	Runnable mGoHomeRunnable = new Runnable() {
		public void run() {
			// 倒计时
			autohomeDelay--;
			skipBtn.setText("跳过(" + autohomeDelay + "s)");
			if (autohomeDelay == 0) {
				finish();
				startActivity(SlidingActivity.class);
				return;
			}
			mGoHomeHandler.postDelayed(mGoHomeRunnable, 1000);
		}
	};

	/**
	 * Finishes with a slide-out transition and opens cls. Any "extra_bundle" from the intent that
	 * launched this screen is passed on to the next one.
	 */
	private void startActivity(Class<?> cls) {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		Intent mIntent = new Intent(getApplicationContext(), cls);
		if (isLoad) {
			mIntent.putExtra("videourl", videoUrl);
		}
		if (getIntent().getBundleExtra("extra_bundle") != null) {
			Bundle mbundle = getIntent().getBundleExtra("extra_bundle");
			mIntent.putExtra("extra_bundle", mbundle);
		}
		startActivity(mIntent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/**
	 * Back is always consumed. The first press only shows a toast. A second press within 2 seconds
	 * cancels the countdown, so the home screen won't open after the exit, and then finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Womedia.getInstance(this).toast(R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on every resource lookup, so the default configuration is applied again each time
	 * resources are asked for.
	 */
	@Override
	public Resources getResources() {// 限制Android app中的字体大小不随系统设置改变
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Uses "sprb" on external storage when it is mounted, and otherwise under the internal files
	 * directory. The result goes into the shared WomediaConstants.SAVE_DIR, which the BitmapUtils
	 * disk cache reads right after.
	 */
	private void setSaveDir() {
		String status = Environment.getExternalStorageState();
		LogUtils.d("---------!status.equals(Environment.MEDIA_MOUNTED--"+!status.equals(Environment.MEDIA_MOUNTED));
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			WomediaConstants.SAVE_DIR = this.getFilesDir().getPath() + File.separator + "sprb";
		} else {
			WomediaConstants.SAVE_DIR = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "sprb";
		}
		File file = new File(WomediaConstants.SAVE_DIR);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	@Override
	protected void onDestroy() {
		// The player exists only if a video was chosen; it is stopped only while playing and then
		// released.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * 申请权限
	 */
	private void requestReadWriteStorage() {
		// Below Android M, permissions are granted at install, so the flow goes straight on. From
		// M on, both read and write must be granted or both are requested again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int readStorage = ActivityCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]);
			int writeStorage = ActivityCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[1]);
			if (readStorage != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSIONS);
			} else {
				haveStoragePermission();
			}
		} else {
			haveStoragePermission();
		}
	}

	private void requestReadPhoneState() {
		// Below M, or once granted, the analytics SDK starts at once; otherwise it starts from the
		// permission result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int readPhoneState = ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE[0]);
			if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, READ_PHONE_STATE, REQUEST_READ_PHONE_STATE);
			} else {
				initUm();
			}
		} else {
			initUm();
		}
	}

	private void haveStoragePermission(){
		// SAVE_DIR must be set before BitmapUtils is built on it.
		setSaveDir();
		mBitmapUtils = new BitmapUtils(WelcomeActivity.this, WomediaConstants.SAVE_DIR);
		// RGB_565 uses 2 bytes per pixel, where ARGB_8888 uses 4.
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(WelcomeActivity.this).scaleDown(3));
		// 配置BitmapUtils使用DiskCache
		mBitmapUtils.configDiskCacheEnabled(true);
		mBitmapUtils.configDefaultShowOriginal(true);

		// Shows the last saved startup picture at once, before the network reply comes in.
		String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
		if(!TextUtils.isEmpty(welcomeUrl)){
			mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
		}
		WomediaApplication application = ((WomediaApplication)getApplication());
		application.initDb();
		application.loadNewsClassify();
		application.loadWeatherImage();
		// The server config and the third-party SDKs start only after storage is granted.
		loadImg();
		initThirdSdk();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSIONS:
				// An empty result means the request was cancelled, and then nothing happens. If
				// either permission is denied but a rationale may be shown for both, it asks
				// again; otherwise it sends the user to settings.
				if (grantResults.length == 2) {
					if (grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
						haveStoragePermission();
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, STORAGE_PERMISSIONS[0])
								&& ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, STORAGE_PERMISSIONS[1])) {
							requestReadWriteStorage();
						} else {
							showWaringDialog();
						}
					}
				}
				break;
			case REQUEST_READ_PHONE_STATE:
				// The analytics SDK starts whether or not the phone-state permission was granted.
				initUm();
				break;
		}
	}

	/**
	 * A touch outside doesn't close the dialog. Its button opens this app's details in system
	 * settings and expects a result under REQUEST_SETTING_INTENT.
	 */
	private void showWaringDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setMessage("请前往设置->应用->新闻客户端->权限管理中打开读写手机存储权限，否则功能无法正常运行！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intentSettings.setData(Uri.fromParts("package", WelcomeActivity.this.getPackageName(), null));
						startActivityForResult(intentSettings, REQUEST_SETTING_INTENT);
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SETTING_INTENT:
				// On return from settings the storage check runs again; if it is still denied, the
				// permission is requested again.
				requestReadWriteStorage();
				break;
		}
	}
}
