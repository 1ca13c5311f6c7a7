/*
 * Fans one native ad request out to every configured ad space and merges the answers into a single
 * callback. Each loadAds call builds one SingleNativeAdLoader per space and copies the stored
 * targeting values into it. It then schedules each request as its own task. All of them report to
 * one ResultCollector, which counts responses under a lock on the class object and tells the outer
 * listener once the last one arrives. Setters only store values, so they must be called before
 * loadAds to take effect.
 */
package com.ak.torch.core.loader.nati;

import android.content.Context;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.ScheduledTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiNativeAdLoader implements TorchNativeAdLoader {
    /**
     * Replaced by updateSpace; loadAds reads the array at call time, so a change affects only
     * later loads.
     */
    private TorchAdSpace[] adSpaces;
    private TorchAdLoaderListener listener;
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppPackage;
    private String recomAppId;
    //设置广告请求类型
    private int adType = 4;
    private List<TorchNativeAdLoader> loaders = new ArrayList<TorchNativeAdLoader>();
    private Context context;

    /**
     * Refresh counters that only move away from zero, so each pull-down or pull-up refresh gets a
     * distinct number (see loadAds).
     */
    private int downRefreshCount = 1;
    private int upRefreshCount = -1;


    /**
     * Fan-in listener shared by the single loaders of one loadAds call; it gathers successful ads
     * and reports one success or one failure when the response count reaches the number of spaces.
     */
    final class ResultCollector implements TorchAdLoaderListener {

        private final int expectedCount;
        private volatile int responseCount = 0;

        private List<TorchNativeAd> successAds = new CopyOnWriteArrayList<TorchNativeAd>();
        private List<TorchNativeAd> allAds = new ArrayList<TorchNativeAd>();

        public ResultCollector(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        /**
         * Must be called while holding the class lock, as both callers do, because ++ on a
         * volatile field is not atomic. With three spaces the calls return false, false, true; any
         * further response moves the count past expectedCount and returns false.
         */
        private boolean isLastResponse() {
            if (++responseCount == expectedCount) {
                return true;
            }
            return false;
        }

        @Override
        public final void onAdLoadFailed(final int errorCode, final String adseaErrorResponse) {
            // Locking on the class object serialises the collectors of every MultiNativeAdLoader
            // instance, not just this one.
            synchronized (MultiNativeAdLoader.class) {
                if (!isLastResponse()) {
                    return;
                }

                // Only the last response decides. If nothing succeeded, its error code and message
                // are forwarded and earlier errors are dropped; otherwise the gathered ads are
                // delivered.
                if (successAds.size() == 0) {
                    AppContext.runOnUiOrBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdLoadFailed(errorCode, adseaErrorResponse);
                            }
                        }
                    });
                }else{
                    deliverResults();
                }
            }
        }

        /**
         * listener is read inside the posted runnable, so a destroy that runs before it executes
         * suppresses delivery.
         */
        private void deliverResults() {
            allAds.addAll(successAds);
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoadSuccess(allAds);
                    }
                }
            });
        }

        @Override
        public final void onAdLoadSuccess(Object object) {
            final List<TorchNativeAd> torchs = (List<TorchNativeAd>) object;

            synchronized (MultiNativeAdLoader.class) {
                successAds.addAll(torchs);
                if (!isLastResponse()) {
                    return;
                }
                deliverResults();
            }
        }
    }

    public MultiNativeAdLoader(Context context, TorchAdLoaderListener<List<TorchNativeAd>> listener,
                               TorchAdSpace... spaceIds) {
        this.listener = listener;
        this.adSpaces = spaceIds;
        this.context = context;
    }

    @Override
    public void loadAds() {
        loadAds(REFRESH_NON);
    }

    @Override
    public void loadAds(int refreshType) {
        synchronized (MultiNativeAdLoader.class) {
            // REFRESH_NON and unknown values become Integer.MIN_VALUE and REFRESH_FIRST becomes 1.
            // The first REFRESH_DOWN gives 2 and the next 3; the first REFRESH_UP gives -2 and the
            // next -3.
            int complexRefreshType = 0;
            switch (refreshType) {
                case REFRESH_NON:
                    complexRefreshType = Integer.MIN_VALUE;
                    break;
                case REFRESH_FIRST:
                    complexRefreshType = 1;
                    break;
                case REFRESH_DOWN:
                    downRefreshCount++;
                    complexRefreshType = downRefreshCount;
                    break;
                case REFRESH_UP:
                    upRefreshCount--;
                    complexRefreshType = upRefreshCount;
                    break;
                default:
                    complexRefreshType = Integer.MIN_VALUE;
                    break;
            }
            final int finalRefreshType = complexRefreshType;
            // Sized to the spaces at this moment; with an empty array no loader is created and the
            // listener is never called.
            ResultCollector collector = new ResultCollector(adSpaces.length);

            List<TorchNativeAdLoader> loadSingleAdList = new ArrayList<TorchNativeAdLoader>();

            for (int i = 0; i < adSpaces.length; i++) {
                SingleNativeAdLoader loader = new SingleNativeAdLoader(context, adSpaces[i], collector);
                loader.applyExtras(extras);
                loader.applyKeyWords(keyWords);
                loader.applyRecomTagIds(recomTagIds);
                loader.applyRecomApp(recomAppPackage, recomAppId);
                loader.setAdType(adType);

                loadSingleAdList.add(loader);
            }

            for (final TorchNativeAdLoader singleLoader : loadSingleAdList) {
                // destroyed is checked when the task executes, so a destroy between scheduling and
                // execution skips the request.
                ScheduledTask task = new ScheduledTask() {
                    @Override
                    protected void execute() {
                        if (destroyed) {
                            return;
                        }
                        singleLoader.loadAds(finalRefreshType);
                    }
                };
                TaskScheduler.getInstance().schedule2(task);
                taskList.add(task);
            }

            loaders.addAll(loadSingleAdList);
            AkLogger.info("广告请求:" + Arrays.toString(adSpaces) + "\nisTest:" + AdConfig.debugEnabled);
        }
    }

    @Override
    public void destroy() {
        // Cleared first so callbacks already posted by collectors find no listener.
        this.listener = null;
        destroyed = true;
        for (ScheduledTask task : taskList) {
            TaskScheduler.getInstance().cancel2(task);
        }

        for (TorchNativeAdLoader single : loaders) {
            single.destroy();
        }
        loaders.clear();
    }

    private volatile boolean destroyed = false;

    private List<ScheduledTask> taskList = new ArrayList<ScheduledTask>();

    public final MultiNativeAdLoader setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    @Override
    public TorchNativeAdLoader updateSpace(TorchAdSpace[] space) {
        // A null or empty array is ignored and the previous spaces stay.
        if (space == null || space.length == 0) {
            return this;
        }

        this.adSpaces = space;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomApp(String appPackageName, String appName) {
        recomAppPackage = appPackageName;
        recomAppId = appName;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomTagIds(HashSet ids) {
        this.recomTagIds = ids;
        return this;
    }

    @Override
    public TorchNativeAdLoader setKeyWords(HashSet words) {
        this.keyWords = words;
        return this;
    }

    @Override
    public TorchNativeAdLoader setExtras(HashMap map) {
        this.extras = map;
        return this;
    }
}
