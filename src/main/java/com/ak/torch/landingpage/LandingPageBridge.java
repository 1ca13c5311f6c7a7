/*
 * Hosts a landing page inside an activity through the bridge's lifecycle callbacks. onCreate reads
 * the window flags, url and key from the launching intent, builds a LandingPageView with the key
 * and loads the url into it. The other callbacks forward resume and pause to that view, reload the
 * stored url on a new intent and route the back key to the view.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

public class LandingPageBridge extends AbstractActivityBridge {
    public static final String WINDOW_FLAGS = "WindowFlags";
    /**
     * This field is static, so it is shared by every instance and a later onCreate overwrites it
     * for all of them; onNewIntent reloads this value, not anything carried by the new intent.
     */
    private static String url;
    private LandingPageView landingView;

    @Override
    public void onInit(Activity activity) {
        super.onInit(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 has every bit set, so when the extra is absent the mask test below
        // still matches and the window goes fullscreen: -1 & FLAG_FULLSCREEN equals
        // FLAG_FULLSCREEN.
        int windowFlags = getActivity().getIntent().getIntExtra(WINDOW_FLAGS, -1);
        if ((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        url = getActivity().getIntent().getStringExtra("url");
        String key = getActivity().getIntent().getStringExtra("key");
        landingView = new LandingPageView(getActivity(), key);
        getActivity().setContentView(landingView);
        landingView.loadUrl(url);
        new StringBuilder("LandingPage:").append(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (landingView != null) {
            landingView.onShow();
            landingView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (landingView != null) {
            landingView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (landingView != null) {
            landingView.onPause();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any exception thrown while reloading is discarded.
        try {
            if (landingView != null) {
                landingView.loadUrl(url);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes both the down and the up event of the back key, but only
                // the up event calls handleBack, so one press acts once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    landingView.handleBack();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
