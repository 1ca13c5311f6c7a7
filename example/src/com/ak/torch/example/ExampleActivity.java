/*
 * Runs each kind of ad the Torch SDK offers, with one public method per request, and records which
 * step last reported back. onCreate builds a banner box above a vertical content column, starts
 * StandInServer, stores its public key in AdConfig and initialises the SDK. Every load method
 * builds a loader with a fixed ad space id and a listener. Listeners log through print, which also
 * stores the step name in finished; some secondary callbacks write only to stdout and so never end
 * a wait. A driver calls finishedReset, then one load or show method, then polls finished() until
 * it matches the step name.
 */
package com.ak.torch.example;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.standin.StandInServer;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.listener.TorchExitAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.view.exit.TorchExitAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.player.TorchPlayer;
import com.ak.torch.shell.player.TorchVideoAdPlayer;

import java.util.List;

/**
 * The host app of the example: initialises the SDK and asks for each kind of ad once, printing what each
 * callback brings. ExampleHost drives it step by step under Robolectric.
 */
public class ExampleActivity extends Activity {

    /**
     * Container handed to the banner loader in loadBanner; it sits above content with wrap-content
     * height, so the banner stays at the top of the screen.
     */
    private FrameLayout bannerBox;
    /**
     * Column that receives the views the steps create: native titles, the splash view, the linked
     * view and the video player UI.
     */
    private LinearLayout content;
    /**
     * Name of the step whose print ran last; null after finishedReset, so a poller can tell a
     * fresh callback from an earlier one with the same name.
     */
    private String finished;
    /**
     * Kept between loadInterstitial and showInterstitial; showInterstitial needs loadInterstitial
     * to have run first, or this field is still null.
     */
    private TorchRenderInterstitialAdLoader interstitial;
    /**
     * Set by loadReward and used by showReward, which needs it assigned first.
     */
    private TorchRenderRewardAdLoader reward;
    /**
     * Set by loadExit together with its button texts; showExit uses it and needs loadExit to have
     * run.
     */
    private TorchExitAdLoader exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerBox = new FrameLayout(this);
        root.addView(bannerBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // the settings that point the SDK at the stand-in (the JVM's proxy, hosts and trust store do the rest)
        AdConfig.adPublicKey = StandInServer.start().publicKeyBase64();
        // Runs after AdConfig.adPublicKey has been assigned, so the key is already set when
        // initSdk is entered.
        TorchAd.initSdk(this, "9001", true, false);
        TorchAd.setChannel(this, "example");
        // Marks "init" as finished, so finished() is non-null straight after onCreate.
        print("init", "initSdk done");
    }

    /** The name of the last step whose callback came. */
    public String finished() {
        // Polled by a driver; returns null until some print runs after the last finishedReset.
        return finished;
    }

    /**
     * Clears the marker so that a later step reusing a name, such as the second "exit", is only
     * seen once its own callback prints.
     */
    public void finishedReset() {
        finished = null;
    }

    /**
     * The only place that sets finished; callbacks that call System.out.println directly log
     * without marking the step done.
     */
    private void print(String step, String result) {
        System.out.println("[" + step + "] " + result);
        finished = step;
    }

    /**
     * Builds a data listener whose success path hands the ads to done first and only then prints.
     * finished therefore changes only after done's work, such as adding views or clicking, has
     * returned. A failure prints the code and message and never calls done.
     */
    private <T> TorchAdLoaderListener<T> dataListener(final String step, final Done<T> done) {
        return new TorchAdLoaderListener<T>() {
            @Override
            public void onAdLoadSuccess(T ads) {
                done.with(ads);
                print(step, "loaded " + describe(ads));
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print(step, "failed " + code + " " + msg);
            }
        };
    }

    /**
     * Listener for ad types that render their own view: load success, failure, show, click and
     * close all print under the same step name, so any one of them can end a wait on it.
     */
    private TorchAdViewLoaderListener viewListener(final String step) {
        return new TorchAdViewLoaderListener() {
            @Override
            public void onAdLoadSuccess(String adKey) {
                print(step, "loaded " + adKey);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print(step, "failed " + code + " " + msg);
            }

            @Override
            public void onAdShow() {
                print(step, "shown");
            }

            @Override
            public void onAdClick() {
                print(step, "clicked");
            }

            @Override
            public void onAdClose() {
                print(step, "closed");
            }
        };
    }

    /**
     * Turns a callback payload into text. A list becomes its size followed by each element
     * described in turn, a native ad becomes its title and content image, a semi-native ad its
     * title, and anything else String.valueOf. For two native ads titled A and B with images a.png
     * and b.png, the result is "2 ads: A (a.png); B (b.png); ", with the trailing separator
     * included.
     */
    private static String describe(Object ads) {
        if (ads instanceof List) {
            StringBuilder titles = new StringBuilder();
            for (Object ad : (List<?>) ads) {
                titles.append(describe(ad)).append("; ");
            }
            return ((List<?>) ads).size() + " ads: " + titles;
        }
        if (ads instanceof TorchNativeAd) {
            TorchNativeAd ad = (TorchNativeAd) ads;
            return ad.getContent().optString("title") + " (" + ad.getContent().optString("contentimg") + ")";
        }
        if (ads instanceof TorchSemiNativeAd) {
            return ((TorchSemiNativeAd) ads).getContent().optString("title");
        }
        return String.valueOf(ads);
    }

    /**
     * Callback for the payload of one step; dataListener runs it before the step is marked
     * finished.
     */
    private interface Done<T> {
        void with(T ads);
    }

    /**
     * Requests ads for two spaces, 1001 and 1002, with one loader; the success list is then
     * searched for the ad to show.
     */
    public void loadNative() {
        TorchAd.getNativeAdLoader(this, dataListener("native", new Done<List<TorchNativeAd>>() {
            @Override
            public void with(List<TorchNativeAd> ads) {
                // the ad that opens a landing page (the other one downloads an app)
                TorchNativeAd ad = ads.get(0);
                // Keeps the last TYPE_INNER ad it finds; if none matches, ads.get(0) from above is
                // used.
                for (TorchNativeAd each : ads) {
                    if (each.getActionType() == TorchAd.TYPE_INNER) {
                        ad = each;
                    }
                }
                TextView view = new TextView(ExampleActivity.this);
                view.setText(ad.getContent().optString("title"));
                content.addView(view);
                // Reports the view as shown before the click is sent.
                ad.onAdShowed(view);
                ad.onAdClick(ExampleActivity.this, view, new Point(10, 10), new Point(12, 12));
            }
        }), new TorchAdSpace("1001"), new TorchAdSpace("1002")).loadAds();
    }

    /**
     * The done callback is empty, so this step only prints the loaded ads through describe;
     * loadDraw works the same way for space 1009.
     */
    public void loadSemiNative() {
        TorchAd.getSemiNativeAdLoader(new TorchAdSpace("1001"), dataListener("semi-native", new Done<List<TorchSemiNativeAd>>() {
            @Override
            public void with(List<TorchSemiNativeAd> ads) {
            }
        })).loadAds();
    }

    public void loadDraw() {
        TorchAd.getNativeDrawAdLoader(this, new TorchAdSpace("1009"), dataListener("draw", new Done<List<TorchSemiNativeAd>>() {
            @Override
            public void with(List<TorchSemiNativeAd> ads) {
            }
        })).loadAds();
    }

    /**
     * The done type is a single TorchNativeSplashAd rather than a list; setMaxWaitTime is set on
     * the loader before loadAds starts it.
     */
    public void loadNativeSplash() {
        TorchAd.getNativeSplashAd(this, new TorchAdSpace("1005"), dataListener("native splash", new Done<TorchNativeSplashAd>() {
            @Override
            public void with(TorchNativeSplashAd ad) {
            }
        })).setMaxWaitTime(3000).loadAds();
    }

    /**
     * Uses the same space, 1005, as the other splash steps, but this loader reports through
     * viewListener.
     */
    public void loadRenderSplash() {
        TorchAd.getRenderSplashAdLoader(this, new TorchAdSpace("1005"), viewListener("render splash")).loadAds();
    }

    /**
     * Loader variant without an Activity that hands the ad view to the listener. The view is added
     * to content at 600 px high, and only load success and failure mark the step finished.
     */
    public void loadSplashView() {
        TorchAd.getRenderSplashAdLoader(new TorchAdSpace("1005"), new TorchAdSplashLoaderListener() {
            @Override
            public void onAdLoadSuccess(View adView, String adKey) {
                content.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                print("splash view", "view " + adView.getClass().getSimpleName() + " for " + adKey);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("splash view", "failed " + code + " " + msg);
            }

            @Override
            public void onAdShow() {
                System.out.println("[splash view] shown");
            }

            @Override
            public void onAdClick() {
                System.out.println("[splash view] clicked");
            }
        }).loadAds();
    }

    /**
     * build() returns synchronously, so the print at the end marks the step finished straight
     * away, whatever the view is; show and click only go to stdout.
     */
    public void buildLinkedView() {
        View view = TorchAd.getRenderSplashLinkedAdBuilder(this, new TorchAdSpace("1005"), new TorchAdViewListener() {
            @Override
            public void onAdShow() {
                System.out.println("[splash linked] shown");
            }

            @Override
            public void onAdClick() {
                System.out.println("[splash linked] clicked");
            }
        }).build();
        // build() can yield null; then nothing is added and the print records "null".
        if (view != null) {
            content.addView(view);
        }
        print("splash linked", "view " + (view == null ? "null" : view.getClass().getSimpleName()));
    }

    /**
     * Marks the step finished as soon as startTask returns, without waiting for any result from
     * the task.
     */
    public void startOfflineSplashTask() {
        TorchAd.createOfflineSplashAdTask(this, new TorchAdSpace("1010")).setMobileDownPic(true).startTask();
        print("offline splash", "task started");
    }

    public void loadBanner() {
        TorchAd.getRenderBannerAdLoader(this, new TorchAdSpace("1006"), bannerBox, viewListener("banner")).loadAds();
    }

    public void loadInterstitial() {
        interstitial = TorchAd.getRenderInterstitialAdLoader(this, new TorchAdSpace("1007"), viewListener("interstitial"));
        // Logs the ready state before loading, so it can be compared with the value logged later
        // in showInterstitial.
        System.out.println("[interstitial] ready before load: " + interstitial.isReady());
        interstitial.loadAds();
    }

    /**
     * The step counts as finished only when a show, click or close callback prints, not when
     * show() returns.
     */
    public void showInterstitial() {
        System.out.println("[interstitial] ready: " + interstitial.isReady());
        interstitial.show();
    }

    public void loadReward() {
        // Prints on load, on video start and on close, so any of these ends a wait on "reward";
        // clicks and video stops only log.
        reward = TorchAd.getRenderRewardAdLoader(this, new TorchAdSpace("1008"), new TorchAdRewordLoaderListener() {
            @Override
            public void onAdLoadSuccess(String adKey) {
                print("reward", "loaded " + adKey);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("reward", "failed " + code + " " + msg);
            }

            @Override
            public void onAdClick() {
                System.out.println("[reward] clicked");
            }

            @Override
            public void onAdVideoPlay() {
                print("reward", "video playing");
            }

            @Override
            public void onAdVideoStop() {
                System.out.println("[reward] video stopped");
            }

            @Override
            public void onAdClose(boolean completed) {
                print("reward", "closed, completed " + completed);
            }
        });
        reward.loadAds();
    }

    /**
     * Needs loadReward to have run first; prints readiness, then asks the loader to show.
     */
    public void showReward() {
        System.out.println("[reward] ready: " + reward.isReady());
        reward.show();
    }

    /**
     * Float and pendant both use space 1001, as do the native, semi-native and exit requests.
     */
    public void loadFloat() {
        TorchAd.getFloatAdLoader(this, new TorchAdSpace("1001"), viewListener("float")).loadAds();
    }

    public void loadExit() {
        // Every path that ends in print uses the step name "exit": the load result, the exit
        // confirmation and showExit's own print.
        exit = TorchAd.getExitAdLoader(this, new TorchAdSpace("1001"), new TorchExitAdViewLoaderListener() {
            @Override
            public void onAdRefreshSuccess(String adKey) {
                System.out.println("[exit] refreshed " + adKey);
            }

            @Override
            public void onExit() {
                print("exit", "user confirmed: onExit");
            }

            @Override
            public void onAdLoadSuccess(String adKey) {
                print("exit", "loaded " + adKey);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("exit", "failed " + code + " " + msg);
            }

            @Override
            public void onAdShow() {
                System.out.println("[exit] shown");
            }

            @Override
            public void onAdClick() {
                System.out.println("[exit] clicked");
            }

            @Override
            public void onAdClose() {
                System.out.println("[exit] closed");
            }
        });
        // The button texts are set before loadAds; a driver can find the confirm button by the
        // text "Exit".
        exit.setExitText("Exit");
        exit.setCancelText("Stay");
        exit.loadAds();
    }

    public void showExit() {
        // Prints synchronously with whatever show returns, so a wait on "exit" ends without any
        // dialog callback.
        print("exit", "shown: " + exit.show(this));
    }

    public void loadPendant() {
        TorchAd.getPendantAdLoader(this, new TorchAdSpace("1001"), viewListener("pendant")).loadAds();
    }

    /**
     * Requests space 1003 and opens a player for the first ad's key. The load listener prints
     * "native video", while the step name "video player" is printed only by onVideoPlayed.
     */
    public void openVideoPlayer() {
        TorchAd.getNativeAdLoader(this, dataListener("native video", new Done<List<TorchNativeAd>>() {
            @Override
            public void with(List<TorchNativeAd> ads) {
                String key = ads.get(0).getKey();
                TorchVideoAdPlayer player = TorchPlayer.getVideoAdPlayer(ExampleActivity.this, key);
                // With no player or no player view, only stdout is written, so a wait on "video
                // player" runs until its timeout.
                if (player == null || player.getUI() == null) {
                    System.out.println("[video player] no player for " + key);
                    return;
                }
                content.addView(player.getUI(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                // The callback is set before play(false) is called, so it is already in place when
                // playback starts.
                player.setCallback(new TorchVideoAdPlayer.Callback() {
                    @Override
                    public void onVideoPlayed() {
                        print("video player", "played");
                    }

                    @Override
                    public void onVideoPaused(int currentPos) {
                        System.out.println("[video player] paused at " + currentPos);
                    }

                    @Override
                    public void onVideoContinue(int currentPos) {
                        System.out.println("[video player] continued at " + currentPos);
                    }

                    @Override
                    public void onVideoStopped(int currentPos) {
                        System.out.println("[video player] stopped at " + currentPos);
                    }

                    @Override
                    public void onVideoCompleted() {
                        System.out.println("[video player] completed");
                    }

                    @Override
                    public void onBufferReady(int percent) {
                        System.out.println("[video player] ready " + percent);
                    }
                });
                player.play(false);
            }
        }), new TorchAdSpace("1003")).loadAds();
    }
}
