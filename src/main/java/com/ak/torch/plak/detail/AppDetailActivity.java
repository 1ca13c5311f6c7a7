/*
 * Shows a detail page for a cached app ad. It builds the whole view tree in code and fills the
 * header from the ad's cached JSON. It then fetches the download count, screenshots and
 * description over HTTP, drawing them on the UI thread, or an error message if the fetch fails.
 * The download button's label follows the app's download and install state: getAppStatus reads it
 * once at creation, and the nested AppInstallListener then pushes updates from DownloadManager and
 * ConnectivityObserver until onDestroy unregisters it. Display, clicks and exits each send
 * tracking events built from the ad found in FileCache under the key from the launching Intent.
 */
package com.ak.torch.plak.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.http.HttpTask;
import com.ak.base.image.ImageManager;
import com.ak.base.image.ImageWorker;
import com.ak.base.io.FileUtils;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.ScreenUtils;
import com.ak.download.DownloadManager;
import com.ak.download.DownloadMessage;
import com.ak.download.DownloadStatus;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.loader.view.reward.ActivityDelegate;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.plak.url.ReportMacroUrl;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an ActivityDelegate and reaches the hosting Activity only through getActivity(). It also
 * serves as the HttpCallback for its own detail request, which is why onData hands every view
 * change to runOnUiThread instead of touching views directly.
 */
public final class AppDetailActivity extends ActivityDelegate implements HttpCallback {
	
	/**
	 * Package whose install AppInstallListener watches. It is also sent as the query parameter of
	 * the detail request and passed to DownloadStatus together with the ad's request id.
	 */
	private String packageName;
	/**
	 * Key for looking up the ad in FileCache. Every tracking call re-reads the cache with it and
	 * skips the event when the entry is gone, while AppLauncher.launch receives it in every case.
	 */
	private String key;
	/**
	 * Read from the Intent, with 0 used if getIntExtra finds no int. It is used only as the cache
	 * type on the click tracking event.
	 */
	private int cacheType;
	private LinearLayout rootLayout;
	private ImageView logoView;
	private TextView titleView;
	private TextView sizeView;
	private TextView downloadCountView;
	private TextView briefView;
	
	private LinearLayout screenshotsLayout;
	
	private Button downloadButton;
	
	/**
	 * Kept so onDestroy can detach this delegate as listener. It stays null when no ad was cached
	 * at creation, because the request is then never built.
	 */
	private HttpGetTask detailRequest;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getActivity().getIntent();
        // All three extras must be present. Otherwise the host Activity is finished, but the rest
        // of onCreate still runs with the fields left at their defaults.
        if (intent.hasExtra("packageName") && intent.hasExtra("key") && intent.hasExtra("cacheType")) {
        	packageName = intent.getStringExtra("packageName");
        	key = intent.getStringExtra("key");
        	cacheType = intent.getIntExtra("cacheType", 0);
        } else {
        	getActivity().finish();
        }
        
        rootLayout = new LinearLayout(AppContext.getContext());//创建界面根布局
        rootLayout.setOrientation(LinearLayout.VERTICAL);//垂直方向布局
        
        ImageView backIcon = new ImageView(AppContext.getContext());//图片类型的返回按钮
        // The back icon is embedded as Base64 text, decoded with flag 0 (Base64.DEFAULT) and
        // turned into a bitmap below.
        byte[] backIconBytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABHNCSVQICAgIfAhkiAAABzJJREFU\naIHVml9oVOkZxn/v900mM86Ok7Hx30p1210hNavduelNlQYxK9QWii2Ca8RYVlIaSinFXp97S2hz\nUUjZVtgLl85AaTFGs2lxKF12Lyy125qi1V1jFHZr1j8Zx0zmzPneXpyJzsbpNurMxD4wMBw+znce\n3ud93+d7zxGahJGRkRXRaHRNEASvG2NWAG/Mzc1dGxwcvNeM/UwzbprNZuPRaPTFIAi+IyKvqOpW\nVf1WLBbrGhkZWdGMPRtNRDzPixQKhY3OuR4R+SHQA3wVGAR2tbW1vZDNZqOANHLjhhIZHh6Obtq0\nqRPYX/11AjEgCqwC9jrnDpVKpXVjY2PRRu4dadSNstlsvFgsvhQEwW5gN/CyiMRqllgRWQusK5fL\ncvny5UZtDTSGiHieZwuFwkZgQU6fA+I1awLAd85NG2OuxGKx2evXr/sN2PvhQzztDYaGhuLpdDrl\nnPse8CqQAdoAW7PsjohcBY6LyNvlcvnKwMDAs0Mkm83GC4VCt6r2AN8mlNNzi5Z9AvxNRE47586s\nXLnyn/v27QueZt96eGJpeZ4XKZVKq4HtxpgfqGonUFtaHRCIyFXn3NlkMvlr4G4zSMATRmRoaCie\nTCbXGWMOAV8HtlJfTleAN0XkdLlcvtpoOdXisSNy/PjxWKVS2WyM2amqO0Wki7DE1uIWMKmqp4wx\nf0okEh8cPny4KZFYwGMR8TwvYq1d45zbCfxYRFZRX06XnHPj1tqfJRIJv1lyqsWSG+LQ0FB8w4YN\nn/d9/7vAa4TNrn3RslkReR/4lbX2N1NTU+VWkIAl5kg1JxbktFdEXgGSi5bdAiaBU86536dSqUut\nIgFLkJbneZFqYi9ZTtPT0+UjR464Zj10PXwmkWw2Gy+VSqt93z9UTexVhL6pFneAaRE5Ya3NT01N\nlT3PaykJ+O/SkqGhoVgqleoGthPmRBeflpMjJHEemFgOOdWibrJ7nmfT6XRKVXtE5EeEfWJxTgTA\nNDCRTCZ/fuPGjYvLRQLqSKtqOzY65/YDu6sdu23RslsicklETlQqlT9MTk7OL4ecalFLRIaHh6PF\nYvElwsPQq8DLPJrYBWCymtj5VCp1qdWJXQ8PpOV5nk0mk+nqeeInQKaOAQyAq8Apa+1Pp6amLiyn\nnGoh8FBOwH5V3S0iXyasTrXeSYF5EXkP+IuqXiSM0DMBqU47XnTO9RAS2VonEhASKRM2vY9EpNLK\nB/1fiFRHNrurJ7vORcfTWgihJckAqGqrnnFJiARB8HrVcqR5tDr938BUh2ftNGnG1SoY4A3gLHAb\naNrBp9mIzM3NXYvFYm8TVqC9wBYgUWetAr6IXFTVm8AzlewC4ZxWRL5grT2kqr3Al4A2EamVmwLz\nwLsicp6wnzjnno0K/MA0Dg8Pt8fj8eetta+p6vcJJ4O1FUyBiqpeEJGcMeYX1lp/ZmbmmWBS635r\nHe8u6svsgeMVkdEgCM4sp+OtRW3nZnx8vLJnz547qvpvY0yHqnaISIeqGhERQuJxYCWw2hhzq1wu\n385kMnfz+fyyNha7+MLo6Kjf29s7G4lELlprLbBFRNr5tMGMAWtE5Hkg6Ojo+Gsmk3HLSeYRIgBj\nY2Pu3Llz89bakoh8oqprRCTJw9OhqKolJBRX1ZXpdPrWgQMH7uZyuWUhU7cJiogODAzc933/fBAE\nJ0RkgtBjlQgdMNWKthr4iogcUtWvFYvFL3qetyyNtW5EFnDy5MnKO++8c99aO22MccA2wqjUWpko\n4fQ97ZyzXV1d5zZv3qytltmSxkEjIyMrIpHIFhHZ7Zz7hohs5dGmeRP4O/A7Y8yZRCLxQSur2WdG\nZAGjo6N+T0/P7ba2tg+NMc8BHYRREB7KMwGkRWQjMOP7/mwmk7nTqsgsiQjA+Ph40Nvbez8ajV6v\nXqonszbCRtpymT32NH7hnchSZaaqZ5v1TqQWS47IAnK5XKWvr+92qVS6RngQ6wTSqirVpgkhsRSw\nwVp7s1wuf5zJZO7n8/mm2ZnHJgKQy+WCXbt2FaPR6IeELrhbROpVs07n3FpVjaxdu/bCtm3bys2S\n2RMRATh9+rTbsWPHXDQanTfGzIpImjAKC03TEDroOBCrVCrRVCp1t6+v704zmuYTEwGYmJjwDx48\nOFMulydVdQ1h1Vq1WGYiskpEXjDGzPi+P5PJZO41WmZPRQSgu7vbzc7OltLp9MciMgdsq8rsgTdT\n1TbCkp1S1Vg6nf5HJpNpqMyemkg+n9d8Ph9s37690N7eXhCRe4tlJiKmSs4CxUgk8u769evv53K5\nhlWyhvmio0ePFiORyAXgl865P6rqvwjnYIGquur/WaAwPz9vi8ViQz1ZQ2/W398/Pz09PWOtfcsY\n8xYwQzidLBO+0fot8GahUPiov79/vpF7N/QLnQUcO3Ys0dHR0WWM+Sbhl0FR4M9BEJzyff/9wcHB\nIuHRuWFoChFo/Ydn/wHAoA0rbS9V5QAAAABJRU5ErkJggg==\n",
                0);
        backIcon.setImageBitmap(BitmapFactory.decodeByteArray(backIconBytes, 0, backIconBytes.length));//设置返回图标
        backIcon.setScaleType(ScaleType.CENTER);//居中显示
        // Sizes in this file are dp values multiplied by the screen density and truncated to int.
        // For example, 44dp at density 2.75 gives 121 pixels.
        LinearLayout.LayoutParams backIconParams = new LinearLayout.LayoutParams((int) (44 * ScreenUtils.getDensity()),
                (int) (44 * ScreenUtils.getDensity()));//布局，宽高都为44dp
        backIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {//返回按钮点击事件
            	exitPage();
            }
        });
        rootLayout.addView(backIcon, backIconParams);//返回按钮布局添加到根布局
        
        LinearLayout appInfoLayout = new LinearLayout(AppContext.getContext());//创建应用信息布局，左logo右文字
        appInfoLayout.setOrientation(LinearLayout.HORIZONTAL);//水平方向布局
        
        LinearLayout appInfoTextLayout = new LinearLayout(AppContext.getContext());//创建应用标题、大小等文字布局
        appInfoTextLayout.setOrientation(LinearLayout.VERTICAL);//垂直方向布局
        
        logoView = new ImageView(AppContext.getContext());//创建应用logo
        
        titleView = new TextView(AppContext.getContext());//应用名
        titleView.setMaxLines(1);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xff252525);
        
        sizeView = new TextView(AppContext.getContext());//创建大小文字
        sizeView.setMaxLines(1);
        sizeView.setEllipsize(TruncateAt.END);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sizeView.setTextColor(0xff4a4a4a);
        
        downloadCountView = new TextView(AppContext.getContext());//移动应用下载次数
        downloadCountView.setMaxLines(1);
        downloadCountView.setEllipsize(TruncateAt.END);
        downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        downloadCountView.setTextColor(0xff4a4a4a);
        
        appInfoTextLayout.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appInfoTextLayout.addView(sizeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appInfoTextLayout.addView(downloadCountView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The divider height starts at one dp, with the density truncated to int (2.75 gives 2
		// pixels). The gradient branch replaces it with 2dp. The same params object is later
		// reused for the bottom divider, so both always get the same height.
		LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) ScreenUtils.getDensity());
        View topDiv = new View(AppContext.getContext());
        // On SDK 16 and above, both dividers fade from translucent grey to transparent, the top
        // one downward and the bottom one upward. Older versions get a flat grey line instead.
        if (DeviceInfo.getSdkInt() >= 16) {
            GradientDrawable topDivDrawable = new GradientDrawable();
            topDivDrawable.setColors(new int[] {0x99c4c4c4, 0x000fffff});
            topDivDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            topDiv.setBackgroundDrawable(topDivDrawable);
            divLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * ScreenUtils
                    .getDensity()));
        } else {
            topDiv.setBackgroundColor(0x99c4c4c4);
        }
        View bottomDiv = new View(AppContext.getContext());
        if (DeviceInfo.getSdkInt() >= 16) {
            GradientDrawable bottomDivDrawable = new GradientDrawable();
            bottomDivDrawable.setColors(new int[]{0x99c4c4c4, 0x000fffff});
            bottomDivDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
            bottomDiv.setBackgroundDrawable(bottomDivDrawable);
        } else {
            bottomDiv.setBackgroundColor(0x99c4c4c4);
        }
        
        // The header row is 72dp high. The 72dp logo sits on the left, and the text column fills
        // the rest of the row, centred vertically, with a 10dp gap.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
                (int) (72 * ScreenUtils.getDensity()), (int) (72 * ScreenUtils.getDensity()));
        appInfoLayout.addView(logoView, logoLayoutParams);
        LinearLayout.LayoutParams appInfoTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appInfoTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        appInfoTextLayoutParams.leftMargin = (int) (10 * ScreenUtils.getDensity());
        appInfoLayout.addView(appInfoTextLayout, appInfoTextLayoutParams);
        LinearLayout.LayoutParams appInfoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (72 * ScreenUtils.getDensity()));
        appInfoLayoutParams.leftMargin = (int) (14 * ScreenUtils.getDensity());
        appInfoLayoutParams.bottomMargin = (int) (18 * ScreenUtils.getDensity());
        appInfoLayoutParams.topMargin = (int) (9 * ScreenUtils.getDensity());
        rootLayout.addView(appInfoLayout, appInfoLayoutParams);
        rootLayout.addView(topDiv, divLayoutParams);
        
        ScrollView contentScrollView = new ScrollView(AppContext.getContext());
        LinearLayout contentLayout = new LinearLayout(AppContext.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView screenshotsScrollView = new HorizontalScrollView(AppContext.getContext());
        screenshotsScrollView.setHorizontalScrollBarEnabled(false);
        screenshotsLayout = new LinearLayout(AppContext.getContext());
        // The screenshot strip has a fixed height of 190dp and a wrapping width, so the
        // HorizontalScrollView scrolls once the images together are wider than the screen.
        screenshotsScrollView.addView(screenshotsLayout, LayoutParams.WRAP_CONTENT, (int) (190 * ScreenUtils
                .getDensity()));
        LinearLayout.LayoutParams screenshotsLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        screenshotsLayoutParams.topMargin = (int) (15 * ScreenUtils.getDensity());
        contentLayout.addView(screenshotsScrollView, screenshotsLayoutParams);
        briefView = new TextView(AppContext.getContext());
        briefView.setTextColor(0xff2a2a2a);
        briefView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descLayoutParams.topMargin = (int) (15 * ScreenUtils.getDensity());
        descLayoutParams.rightMargin = (int) (14 * ScreenUtils.getDensity());
        descLayoutParams.leftMargin = (int) (14 * ScreenUtils.getDensity());
        contentLayout.addView(briefView, descLayoutParams);
        contentScrollView.addView(contentLayout);
        
        // A height of 0 with weight 1 makes the scroll area take whatever height is left between
        // the header and the 50dp bottom bar.
        LinearLayout.LayoutParams contentScrollViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        contentScrollViewLayoutParams.weight = 1;
        rootLayout.addView(contentScrollView, contentScrollViewLayoutParams);
        
        FrameLayout bottombarLayout = new FrameLayout(AppContext.getContext());
        Button backButton = new Button(AppContext.getContext());
        backButton.setText("返回");
        backButton.setGravity(Gravity.CENTER);
        backButton.setTextColor(0xff9d9d9d);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        backButton.setBackgroundDrawable(null);
        // 17 is the value of Gravity.CENTER, so this repeats the earlier setGravity call.
        backButton.setGravity(17);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	exitPage();
            }
        });
        bottombarLayout.addView(backButton, new FrameLayout.LayoutParams(
                (int) (60 * ScreenUtils.getDensity()), LayoutParams.MATCH_PARENT));
        
        downloadButton = new Button(AppContext.getContext());
        // Gives the button a solid fill with 19dp corners. That is half of its 38dp height, so
        // both ends are fully rounded.
        GradientDrawable grayDrawable = new GradientDrawable();
        grayDrawable.setColor(0xff39a3f4);
        grayDrawable.setCornerRadius((int)(19 * ScreenUtils.getDensity()));
        downloadButton.setBackgroundDrawable(grayDrawable);
        downloadButton.setText("下载安装");
        downloadButton.setTextColor(0xffffffff);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        
        // Records where the button was pressed and released, in coordinates relative to the
        // button. Returning false lets normal click handling continue, and the click listener then
        // attaches these points to tracking. Before any touch both points stay null, which is why
        // the offset below is guarded.
        downloadButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downPoint = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upPoint = new Point((int) event.getX(), (int) event.getY());
				}
				return false;
			}
		});
        
        downloadButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The status is read fresh at click time, so the action always matches the current
                // download state rather than the current label.
                final int appStatus = getAppStatus();
                
                BaseAd ad = FileCache.get(key);
                TrackingParams trackingParams = null;
                if (ad != null) {
                	// Every click first sends event code 122 carrying the current status, whatever
                	// that status is.
                	trackingParams = new TrackingParams(ad.getRecord(), 122, 0, 0);
                	trackingParams.setCurrentStatus(appStatus).send();
                }
                
                // Status 1 only hands the ad to AdInvoker with code 8003 and never launches. Every
                // other status sends a code-21 event with the touch points and both cache types,
                // then calls AppLauncher.launch even when no ad is cached.
                switch (appStatus) {
                	case 1:// 下载中
                		if (ad != null) {
                			AdInvoker.getInstance().invoke(8003, ad);
                		} 
                        break;
                    default:
                        {
                        	if (ad != null) {
                        		trackingParams = new TrackingParams(ad.getRecord(), 21, 0, 0);
                        		trackingParams.addTouchPoints(downloadButton, downPoint, upPoint).setCacheType(cacheType)
                        				.setCacheStatus(ad.getMeta().getCacheType()).send();
                        		// The macro report URL is sent only when the ad's own meta cache
                        		// type is 0. The release point is used as its offset when one was
                        		// recorded.
                        		if (ad.getMeta().getCacheType() == 0) {
                        			ReportMacroUrl reportMacroUrl = new ReportMacroUrl(21, ad.getAdData().getExtraData(),
                        					ad.getAdData());
            						reportMacroUrl.setComponentType(0);
            						if (upPoint != null) {
            							reportMacroUrl.setOffset(upPoint.x, upPoint.y);
            						}
            						reportMacroUrl.send();
                        		}
                        	}
                        }
                        new AppLauncher().launch(key);
                        break;
                }
                
            }
        });
        // The button width is the short screen side minus 120dp, which leaves 60dp on each side of
        // the centred button, matching the 60dp back button on the left. For example, a 1080-pixel
        // side at density 3 gives 1080 − 360 = 720 pixels.
        int downloadButtonWidth = ScreenUtils.getShortSide() - (int) (120 * ScreenUtils.getDensity());
        FrameLayout.LayoutParams downloadButtonParams = new FrameLayout.LayoutParams(downloadButtonWidth,
                (int) (38 * ScreenUtils.getDensity()));
        downloadButtonParams.gravity = Gravity.CENTER;
        downloadButton.setLayoutParams(downloadButtonParams);
        
        bottombarLayout.addView(downloadButton);
        LinearLayout.LayoutParams bottombarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (50 * ScreenUtils.getDensity()));
        rootLayout.addView(bottomDiv, divLayoutParams);
        rootLayout.addView(bottombarLayout, bottombarLayoutParams);
        // The content view is set only after the whole tree has been assembled.
        getActivity().setContentView(rootLayout);
        
        // The view is created here but attached only when showNetworkError runs.
        errorView = new TextView(AppContext.getContext());
        
        // The header is filled from the cached JSON in the order size, logo, title. A missing key
        // throws and stops filling at that point; a missing "logo", for instance, leaves the size
        // set and the title empty. The HTTP request below still starts either way.
        BaseAd ad = FileCache.get(key);
        TrackingParams trackingParams = null;
        if (ad != null) {
        	try {
        		JSONObject actionObject = ad.getJson().getJSONObject("action");
            	JSONObject adInfoObject = ad.getJson().getJSONObject("ad_info");
            	sizeView.setText(FileUtils.formatSize(actionObject.getInt("app_size")));
            	ImageManager.display(adInfoObject.getString("logo"), logoView);
            	titleView.setText(adInfoObject.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// The detail request is made only when an ad is cached. It is a GET whose query
        	// carries the package name, fixed from and channel values, and three device
        	// identifiers from DeviceInfo.
        	String androidId = DeviceInfo.getAndroidId();
    		String serialNo = DeviceInfo.getHashedSerial();
    		String imei = DeviceInfo.getDeviceId2();
    		StringBuilder stringBuilder = new StringBuilder();
    		stringBuilder.append("http").append("://");
    		stringBuilder.append("openbox.mobilem.360.cn").append("/");
    		stringBuilder.append("Iservice").append("/").append("GetAppDetail");
    		stringBuilder.append("?").append("pname").append("=").append(packageName);
    		stringBuilder.append("&").append("from").append("=").append("YOUR_FROM_ID");
    		stringBuilder.append("&").append("ch").append("=").append("YOUR_CHANNEL_ID");
    		stringBuilder.append("&").append("androidId").append("=").append(androidId);
    		stringBuilder.append("&").append("serialNo").append("=").append(serialNo);
    		stringBuilder.append("&").append("imei").append("=").append(imei);
    		HttpRequest httpRequest = new HttpRequest(stringBuilder.toString(), "");
    		detailRequest = new HttpGetTask(httpRequest);
    		// This delegate receives the response callbacks. onDestroy clears this listener.
    		detailRequest.setListener(this);
    		HttpExecutor.getInstance().execute(detailRequest);
        }
        
        // The cache is read again to send event code 120 for the page being shown.
        ad = FileCache.get(key);
        if (ad != null) {
        	trackingParams = new TrackingParams(ad.getRecord(), 120, 0, 0);
        	trackingParams.send();
        }
        
        // The initial label comes from the current status with progress 0. A download already
        // running therefore shows no percentage until the first DownloadManager event arrives.
        updateDownloadButton(getAppStatus(), 0);
		
		// The listener holds this delegate only weakly. It is registered with both singletons here
		// and must be removed from both in onDestroy.
		listener = new AppInstallListener(new WeakReference<AppDetailActivity>(this), packageName);
        DownloadManager.getInstance().register(listener);
        ConnectivityObserver.getInstance().register(listener);
    }
    
    /**
     * A message view that showNetworkError inserts into the screenshot strip.
     */
    private TextView errorView;
    
    @Override
	public void onData(int responseCode, byte[] response) {
		// Success needs all of the following: HTTP 200, JSON that parses, errno equal to "0", a
		// non-empty numeric total, and a total above 0. Every other path ends in showNetworkError.
		// Parsing runs on the calling thread, and only the view work is posted.
		if (responseCode == 200) {
			try {
				// new String(byte[]) decodes the body with the platform default charset.
				final JSONObject result = new JSONObject(new String(response));
				if ("0".equals(result.getString("errno"))) {
					String totalStr = result.getString("total");
					if (!TextUtils.isEmpty(totalStr)) {
						int total = Integer.parseInt(totalStr);
						if (total > 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// Only the first entry of the data array is used.
										JSONObject data = result.getJSONArray("data").getJSONObject(0);
										downloadCountView.setText(formatUserCount(data.getString("download_times")));
										
										// split takes a regular expression, so the pipe is
										// escaped. For example, "a|b|c" yields three image URLs,
										// and one image view is added for each.
										String[] screenShotUrls = data.getString("trumb").split("\\|");
										LinearLayout.LayoutParams screenshotParams = new LinearLayout.LayoutParams
												(LayoutParams.WRAP_CONTENT, (int) (190 * ScreenUtils.getDensity()));
										screenshotParams.leftMargin = (int) (6 * ScreenUtils.getDensity());
										for (int i = 0; i < screenShotUrls.length; i++) {
											final ImageView imageView = new ImageView(AppContext.getContext());
											imageView.setScaleType(ScaleType.FIT_XY);
											// Every image except the last shares one params object
											// with a 6dp left margin. The last image gets its own
											// object, so only it carries the extra 6dp right
											// margin at the end of the strip.
											if (i == screenShotUrls.length - 1) {
												screenshotParams = new LinearLayout.LayoutParams
														(LayoutParams.WRAP_CONTENT, (int) (190 * ScreenUtils
																.getDensity()));
												screenshotParams.leftMargin = (int) (6 * ScreenUtils.getDensity());
												screenshotParams.rightMargin = (int) (6 * ScreenUtils.getDensity());
											}
											screenshotsLayout.addView(imageView, screenshotParams);
											// Images start with a wrapping width and a fixed
											// height. Once a bitmap loads, the width is recomputed
											// with integer maths to keep the aspect ratio. For
											// example, a 380-pixel height and a 720×1280 bitmap
											// give 720·380/1280 = 213 pixels. The height branch
											// only applies to views whose height wraps.
											ImageManager.displayWithPlaceholder(screenShotUrls[i], imageView, false,
													new ImageWorker.OnImageLoadedListener() {
														@Override
														public void onImageLoaded(Bitmap bitmap, boolean success) {
															if (success && bitmap != null) {
																if (imageView.getScaleType() == ScaleType.FIT_XY) {
																	LayoutParams layoutParams = imageView.getLayoutParams();
																	int height = layoutParams.height;
																	int width = layoutParams.width;
																	if (width == LayoutParams.WRAP_CONTENT && height > 0) {
																		width = bitmap.getWidth() * height / bitmap
																				.getHeight();
																		layoutParams.width = width;
																		imageView.setLayoutParams(layoutParams);
																	}
																	if (height == LayoutParams.WRAP_CONTENT && width > 0) {
																		height = bitmap.getHeight() * width / bitmap
																				.getWidth();
																		layoutParams.height = height;
																		imageView.setLayoutParams(layoutParams);
																	}
																}
															}
														}
													});
										}
										// The description is set last. A JSONException partway
										// through leaves the count and screenshots already added
										// but skips the description.
										briefView.setText(data.getString("brief"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							showNetworkError();
						}
					} else {
						showNetworkError();
					}
				} else {
					showNetworkError();
				}
			} catch (JSONException e) {
				showNetworkError();
			} catch (NumberFormatException e) {
				showNetworkError();
			}
		} else {
			showNetworkError();
		}
	}
	
	@Override
	public void onComplete(HttpTask task, int error) {
		showNetworkError();
	}
	
	@Override
	public void onRetry(HttpTask task) {
		
	}
	
	@Override
	public void onFailure(HttpTask task, Throwable e, String message) {
		
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    exitPage();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
	
	/**
	 * Always shows two decimal places; for example, 1.5 becomes "1.50".
	 */
	private static String formatDouble(double d) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }
    
    /**
     * Counts of at least 100,000,000 are divided into the 亿 unit, counts of at least 10,000 into
     * the 万 unit, and smaller counts are shown as they are. For example, "123456" gives 12.3456,
     * shown as "12.35万人在用", and "150000000" gives "1.50亿人在用". Text that does not parse, including
     * null, keeps the default "0人在用". The division is done in float, so very large counts lose
     * precision before formatting.
     */
    private static String formatUserCount(String count) {
        String formatCount = "0人在用";
        try {
            long countNum = Long.parseLong(count);
            if (countNum >= 100000000) {
                formatCount = formatDouble(countNum / 100000000f) + "亿人在用";
            } else if (countNum >= 10000) {
                formatCount = formatDouble(countNum / 10000f) + "万人在用";
            } else {
            	formatCount = countNum + "人在用";
            }
        } catch (NumberFormatException e) {
            
        }
        return formatCount;
    }
    
    /**
     * Posted to the UI thread because it is reached from the HTTP callbacks. The error text is
     * placed in the screenshot strip at the width of the screen's short side.
     */
    private void showNetworkError() {
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			errorView.setTextColor(0xff2a2a2a);
    			errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    			errorView.setText("没有网络，请检查网络设置");
    			errorView.setGravity(Gravity.CENTER);
    			screenshotsLayout.addView(errorView, ScreenUtils.getShortSide(), LayoutParams.MATCH_PARENT);
    		}
    	});
	}
	
	/**
	 * 0 and 5 show the download label. 1 shows the downloading label, with the percentage appended
	 * when progress is non-zero (42 gives "下载中 42%"). 2, 3, 4 and 6 show continue, install, retry
	 * and open. Any other value returns and leaves the label unchanged.
	 */
	private void updateDownloadButton(int appStatus, int progress) {
		String buttonText = "";
		switch (appStatus) {
        case 0:
        case 5:
        	buttonText = "下载安装";
            break;
        case 1:
        	if (progress == 0) {
                buttonText = "下载中";
            } else {
                buttonText = "下载中 " + progress + "%";
            }
            break;
        case 2:
        	buttonText = "点击继续";
            break;
        case 3:
        	buttonText = "点击安装";
            break;
        case 4:
        	buttonText = "点击重试";
            break;
        case 6:
        	buttonText = "点击打开";
            break;
        default:
            return;
        }
		downloadButton.setText(buttonText);
	}
	
	/**
	 * The ad's request id is used as the download key together with the package name. When no ad
	 * is cached, an empty id is passed instead.
	 */
	private int getAppStatus() {
		BaseAd ad = FileCache.get(key);
		String downloadUrl = "";
		if (ad != null) {
			downloadUrl = ad.getAdData().getRequestId();
		}
		return DownloadStatus.getStatus(downloadUrl, packageName);
	}
	
	/**
	 * Shared by both back buttons and the hardware back key. Event code 121 is sent only while the
	 * ad is still cached, and the host Activity is finished in every case.
	 */
	public void exitPage() {
		BaseAd ad = FileCache.get(key);
		TrackingParams trackingParams = null;
		if (ad != null) {
			trackingParams = new TrackingParams(ad.getRecord(), 121, 0, 0);
			trackingParams.send();
		}
		getActivity().finish();
	}
	
	/**
	 * Static, holding the delegate through a WeakReference, so the singletons it is registered
	 * with never hold a strong reference to the delegate.
	 */
	static final class AppInstallListener implements Observer {
        private WeakReference<AppDetailActivity> activityRef;
        private String packageName;
        
        public AppInstallListener(WeakReference<AppDetailActivity> activityRef, String packageName) {
            this.activityRef = activityRef;
            this.packageName = packageName;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void onEvent(Observable observable, Event event) {
            // Connectivity events carry an Intent. Only ACTION_PACKAGE_ADDED for this package
            // counts; the scheme-specific part of that Intent's package URI is the package name. A
            // match switches the button to status 6. The return keeps these events out of the
            // download branch.
            if (observable instanceof ConnectivityObserver) {
                Intent intent = (Intent) event.data;
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String installed = intent.getData().getSchemeSpecificPart();
                    if (installed.equals(packageName)) {
                    	if (activityRef.get() != null) {
                    		activityRef.get().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activityRef.get().updateDownloadButton(6, 0);
                                }
                            });
                    	}
                    }
                }
                return;
            }
            // Maps the download message's what to a button status, with -1990 meaning "no mapping"
            // so that unlisted codes change nothing. arg1 is passed through as progress, but it is
            // shown only for status 1. Code 8 maps to 5, which restores the initial download
            // label.
            if (observable instanceof DownloadManager) {
                DownloadMessage msg = (DownloadMessage) event.data;
                // maps the download state to the button state
                int appStatus = -1990;
                switch (msg.what) {
                    case -1:
                    case 1:
                    case 2:
                    case 5:
                        appStatus = 1;
                        break;
                    case 3:
                        appStatus = 2;
                        break;
                    case 6:
                        appStatus = 3;
                        break;
                    case 7:
                        appStatus = 4;
                        break;
                    case 8:
                        appStatus = 5;
                        break;
                    default:
                        break;
                }
                if (appStatus != -1990) {
                	if (activityRef.get() != null) {
	                   activityRef.get().updateDownloadButton(appStatus, msg.arg1);
                	}
                }
            }
        }
    }
	
	/**
	 * Last press and release points on the download button, in button coordinates. Both are null
	 * until the button is first touched.
	 */
	private Point upPoint;
	private Point downPoint;
	/**
	 * Kept so onDestroy can unregister the same instance it registered.
	 */
	private AppInstallListener listener;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops a late response from reaching this delegate. Both
		// registrations made in onCreate are then removed.
		if (detailRequest != null) {
			detailRequest.setListener(null);
		}
		DownloadManager.getInstance().unregister(listener);
        ConnectivityObserver.getInstance().unregister(listener);
	}

}
