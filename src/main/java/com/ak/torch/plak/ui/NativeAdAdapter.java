/*
 * A list adapter over native ads that renders each ad as an AppItemView, reports impressions, and
 * routes clicks on the icon, title and download button back to the ad.
 */
package com.ak.torch.plak.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.launch.AppLauncher;

import java.util.List;

public final class NativeAdAdapter extends BaseAdapter {
    private List<TorchNativeAd> ads;
    private Activity activity;
    /**
     * Flips each time a new view is created for position 0; while it is true, position 0 is not
     * reported as shown.
     */
    private boolean firstItemToggled = false;

    public NativeAdAdapter(Activity activity, List<TorchNativeAd> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int i) {
        return ads.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppItemView appItemView;

        if (view == null) {
            view = appItemView = new AppItemView(activity);
            // New views store themselves as their own tag, so a recycled view is recovered through
            // getTag without a separate holder.
            appItemView.setTag(appItemView);

            if (i == 0) {
                firstItemToggled = !firstItemToggled;
            }
        } else {
            appItemView = (AppItemView) view.getTag();
        }

        TorchNativeAd torchNativeAd = ads.get(i);
        appItemView.bindAd(torchNativeAd);
        // For example, the first view created for position 0 sets the flag true and skips
        // onAdShowed, and the next creation at 0 flips it back and reports. Other positions always
        // report.
        if (i != 0 || !firstItemToggled) {
            torchNativeAd.onAdShowed(appItemView);
        }

        // Listeners are replaced on every bind, since a recycled view may have shown a different
        // ad before.
        appItemView.icon.setOnClickListener(createClickListener(appItemView, torchNativeAd));
        appItemView.title.setOnClickListener(createClickListener(appItemView, torchNativeAd));
        appItemView.downloadButton.setOnClickListener(createClickListener(appItemView, torchNativeAd));

        return view;
    }

    private View.OnClickListener createClickListener(final AppItemView item, final TorchNativeAd ad) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the clicked view's tag, which must be a String. Name and icon
                // clicks open the landing page only when the ad bean exists and its ad type is
                // 122. Otherwise they fall through to default and report a normal ad click with
                // the touch points.
                switch (((String) view.getTag())) {
                    case "item_name":
                    case "item_icon":
                        BaseAd startData;
                        if ((startData = ad.getINativeAdapter().getAdBean()) != null) {
                            if (startData.getAdData().getAdType() == 122) {
                                new AppLauncher();
                                AppLauncher.startLandingPage(startData);
                                break;
                            }
                        }

                    default:
                        ad.onAdClick(activity, item, item.getDownPoint(), item.getUpPoint());
                        break;
                    case "item_dlbtn":
                        ad.onAdClick(activity, item, item.getDownPoint(), item.getUpPoint());
                        break;
                }
            }
        };
    }
}
