/*
 * Shows an ad's landing page full screen: a WebView above a bottom bar with back, forward, refresh
 * and close buttons, and a thin progress bar at the top. The constructor wires the chrome client,
 * a LandingWebViewClient, and the key, download and click listeners. Each of these reads or writes
 * the shared fields currentUrl, prevUrl and loadTime and the PageState object. PageState's pending
 * flag lets at most one load result, loaded or error, be reported through TrackingParams and the
 * ad data callbacks until the next reset. The host calls loadUrl, then onShow, onResume and
 * onPause as visibility changes; close tears everything down, broadcasts a closed intent and
 * finishes the hosting Activity.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.ImageUtils;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.track.TrackingParams;

import java.lang.ref.WeakReference;

public final class LandingPageView extends RelativeLayout {
    private LandingWebView webView;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    /**
     * Package-private so LandingWebViewClient can show it when a page starts and hide it when the
     * page finishes; the chrome client feeds it the 0 to 100 load progress.
     */
    ProgressBar progressBar;
    /**
     * Lets onResume skip its tracking event on the first call, which comes with the initial
     * display, and act only on later resumes.
     */
    private boolean firstShow = true;
    /**
     * Set at the start of close so that an onPause arriving during or after teardown sends no
     * tracking event.
     */
    private boolean closed;
    /**
     * Written in onPageStarted, and prevUrl receives the old value first; both are attached to
     * tracking events.
     */
    String currentUrl;
    String prevUrl;
    /**
     * Set when a load is reported as loaded and on every resume after the first; onShow and
     * onPause send it as the begin time.
     */
    long loadTime;
    /**
     * Looks up the BaseAd in FileCache, is passed to UrlHandler for link and download handling,
     * and goes into the close broadcast.
     */
    String adKey;
    /**
     * Filled lazily by getAdModel; read through that method rather than directly.
     */
    private BaseAd adModel;
    /**
     * The superclass gets the application context, and only this weak reference keeps the context
     * passed in, so the view does not hold the Activity strongly; close uses it to finish the
     * Activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * Base64 image strings that the constructor passes to ImageUtils.setBase64Image, one for each
     * of the back, forward, refresh and close buttons.
     */
    private static String iconBack = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MjI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQkU4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQyMDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQyMTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PjuPE6QAAAIaSURBVHjazJi9S5tRFIcTyShubiLu4h+gVKuSaKNYoyLoUoVqsndzEdxcO0YH66IoYqLEUtuqUEVt96J0KTjrZhX8Sp9LT8vry70UNXrugR8H3pO8PDmXnI8bLRaLEZ+tLOK5eQ8Ye+gLMpmMcePoNWpGP+/y/Ww2++gZTKMJVI2+ohpvjpjsjZokBB5VSgar1AGBG8FNWUIb6FwVELhh3LQltIDi6EQNELgh3IwltIQGVMsMcK9w7yyhHOpXrYPADeJmLaFV1KtaqIEzRzfngOtW7SQCN28JFSiyjwr3X0Dg+h1wH4DrUu3FwPXhFi2hdeCSqsMCcCkpG2H7BNwL1WkGuG4pG2FbAa5NddwC7iUu7zjWlMa4Ff07UQPXgVtzfO47ukIVT8j2i6TUxQQuHZpKwlarPVEPeThMnwYBW9BnzwDL/438nPUFLsFRm1mu1fLh9+itTM3RJwK8vPUnCfyTNyWjQTtC7fyQQ8dOcm+7007CF0wGt0KPTeYOgOnxYu0UyC+W0LJ0Gf29GMjnDsicdBv9xV0gty2hPJCdXtwsANnkgCxI99G/+hDIHUvItMakOqBANuL2HTUyrg4okPW4Pduc6CjwKov7M7TruFFoUQckizcC+c0SNl0ooZ1BA2n6Y70D8qN0Hj3AQCZtkJPoWB0wANmAfsijN2gMnZUKMFaCd1xH/tysNjt26NLsJL6a95fovwUYAGiaotGME5WGAAAAAElFTkSuQmCC";
    private static String iconForward = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUU4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUY4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxQzg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxRDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqiiMaUAAAIKSURBVHja7Jg5S0NBFIUTURtFEEVcUcGldosItlpo4c+IoESMYsREjWiC4hLBQtJY+C/EWgW3xkaQKCGYuOBWCmo8AxMZhnnkZXnv3cILH4TzyHCY5d47Y08mkzbKUWAjHuQNFuY6gNPpVMnXIAKG0/0/HA6bOoNF4Ai0gyGwa/kMClEMrkCboI2CbzBOYQ/+gAOFPgZ2KBj8Ai7gVXxjM7hN5RQHwbxCnwBbVNLMCvAr9EmwQSUPLnHkmAKrVBK1n8+mHB69Js2oJGw/BrI1aVap84E1lUlUogCVWjwL1hX6HEz6qTQLM2BToS9qmbSim5kGy3pNWtVuLYCQhkmfKNhZRw1xH7/7TTT4CT5Ar8Z3L9qwoGjwEr87iPWqIZh0p5b4hWAz7RL3YAMxc3HQLDasblBnsoEB3uGovnVieR//9qABdxI9cQz6JC0BumAuYUTLrzfYfeUClChmziGasyIPtoJzhbkHbu7eyEtTumjh5kol/Zkva9zKUsdO5Ckoy8ScWQabwBkol3R2SntgLmZlu9XIzVVI+hMvc1EzL+5y1PNlrZR0VrW6QczKlr+Wp5IqSX9le06vOaMM1miYS81cNJPBCgxKJdWS/sbyHLjLdMB8Px6dKPbcOzut4JbC24xHYY4tayTbQfP9urUHBgXNkYs5o9LMIRjhJ/Ym18Hs/6/8OcavAAMAjwWGGlD/V14AAAAASUVORK5CYII=";
    private static String iconRefresh = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6M0E1MDBEQzE4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQzI4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDozQTUwMERCRjg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDozQTUwMERDMDg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PrzZHrwAAAMQSURBVHjazJjbS1VBFIePZhmSYKEpSVJZpg8RBWF0TCrsIgldUEQrLCIOIfQHRA9R9CcYnejFoqCILpRd6IaC0FNZEQSVRZSQXYzqIYo6fQPrwDTs7Z59nF0SZ8HH7Jk9s89vz9ozs9bJSaVSsfFsubFxblmB/73AvLEMTiQSZRT1sBDmQDGoVfcBBuEB9MJbv2ckk0n3AhG2kqITmiA/oPs3uAJdcDvSGURYKcVh2Bxi2GTpr7gIe+CVc4GIK6F4BCU+XZ7BsLhYvchcjz4bYDVshfOuF8lsD3E3YLt8f/MgDnVyrfp3wDVjTAGcg52uBQ7AZbl+COv4wNdQdsMLj/4v4Tg0QoPMvm7HYH3Qj+aEPepwdSXCnmv1MMNPQrvRVsrzhp3tg7q4DGwLnDHaTmfkYmZmHxyKYO9thadafQW/Ew8lkAFTKA7CXq6LIxDZbNQPhJ1B3Q0XIhCoFtlNrb6KiZhuJZCObbLy0hanbVcEIruMemOgQHHtCY9+RyNwtZrB71p9kc0MqrNygs8D+xwL/AqPtXrFqAKZoRaKJfAZfml9fsAXqKFPhwNhM6EICkVk2sp4fiEUQYXXDN6FqVAuIVLa7sMMeegdBwJVJDQCb2Cp1l4rbSNy8vifJLyBvuM/YXOuGWW/zHQVL/C598fv+W0zr7XrqggWSL1EPX73AvfBe0afBscCP8EOj/bdzN47G4HXjXpnBPtgt/FN9yPuiNVJQkf1hj1aUx1uro1ApB6ZbwobUe834jUVdcyKwNXqzM83XWsVDzJrKhpeqzWd5UEtDlaxdVYXFA+2G6utGUGnxqAntAdyA97uowrtjeY2RA5I6mlrKk/pl9TgkkWqGi7kR8w2yS9M65Ewvk9OAd1UUr9cvLDRuKe2rVs2LrbOSRDZJAulwOP2T1CpwHupT5NMb5JPkDAfhlx8g7q7VUZXLSmjaSoCqoJlQrWPuKtyxA05dbHHbCoXJSQRn2gxRH13SWNvjTl1sY/Qcjk7F0OlJOt5shgGJZfu9cmboxf4Nyz7B2ZW4L+23wIMAE+24bWDqhhbAAAAAElFTkSuQmCC";
    private static String iconClose = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUE4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxODg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxOTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pias3kQAAAJeSURBVHjazJhLLwNRFMe1sZFo2dsQyoqFx9pS7Il6P4IKCxILNjZ2iMQGqVeF1vMD+AASC9omEmtlK0FCYmNR/5EjmRz3Vu+9QyuZm/xzO6czc38598w5Z8aTTqcL8nl4C/J8uIAuYK5HYaY/Q6FQGaYlaCocDj9IzjFZfx4K4N6dyh7EwuWYziHr4gscFzvsnGFoDgri3is6W3wIVdDvSiiBG/kdhNu0HU/qAE5DT7bjaugSkCWGcIMMzhpryoCIiwtMDdCzzVxDkLqeHIB2vi8VntB6inHhHaZGgSfjgPQpwg1BEWZbxxpjRmkGN7gVQAYI0q+wrdscDhp3JA8CMiXY7s+YhH6KyV7Btm5mA6eUqGm7G5gnrZiMQ7IU1A/tMdsGNPorlYQ82cQgq6Ak5BPA7TLblpVif7XUZYpJqMi2rSK4kT+pxRli8oxia88JOKNmQRKTzdAqOzWiC2fczdg8eSX4+x1apPyX03bL8mRUYH+DZvKhHwxCywK7lR+vIX/OAFFJuqjrkfWVdfR0+/4cEHBWnxhj5gWoFnpkKehK15NeTbh2TAfMvA/NQjeUJ791QVmURXNAwHVgOmFmK+/1sQdHtSyaAxLcETNHqazx8VUWH1lZTKjEpFcBrk0At09lTTZuBbW7mjxZ4hggwZ1yzyFR92VxeaZWzW8MKIE7BFyvYjKvl3TmxdqAErgY4Lo0K06jIAUlsU6pznvxlADuAHA9Brk9JWnVkjoebGXHx4Drdqh285is0HntbKEy9koPRNDBrwpfkPfQC9QiO9HjfmF1AV3Afw74IcAA0n+/84karWcAAAAASUVORK5CYII=";

    /**
     * Builds the layout, then configures the web view, then attaches the button listeners; each of
     * the three stages has its own try, so a failure in one is logged and the following stages
     * still run.
     */
    public LandingPageView(Context context, String adKey) {
        super(context.getApplicationContext());
        this.contextRef = new WeakReference<>(context);
        this.adKey = adKey;
        // The state object must exist before any listener is attached, because the web view
        // callbacks and the refresh button dereference it.
        this.state = new PageState();
        this.state.reset();
        final LandingPageView page = this;

        try {
            RelativeLayout rlContainer = new RelativeLayout(page.getContext());

            progressBar = new ProgressBar(page.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            double density = ScreenUtils.getDensity();
            // Height is the density cast to an int, then multiplied by 5; for example a density of
            // 3.0 gives 15 px.
            LayoutParams progressBarLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) density * 5);
            progressBarLayout.addRule(ALIGN_PARENT_TOP);
            // Height of the nav bar in pixels, 40 scaled by density (density 2.0 gives 80 px); it
            // also sizes the buttons and sets the web view's bottom margin.
            final int topMargin = (int) (40 * density);

            webView = new LandingWebView(getContext());
            LayoutParams webViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The bottom margin equals the nav bar height, so the bar at the bottom does not cover
            // the end of the page.
            webViewLayout.bottomMargin = topMargin;
            webViewLayout.addRule(BELOW, 1);

            rlContainer.addView(webView, webViewLayout);
            // The progress bar is added after the web view, and RelativeLayout draws later
            // children on top, so the bar stays visible over the page.
            rlContainer.addView(progressBar, progressBarLayout);

            LinearLayout navLinearLayout = new LinearLayout(page.getContext());

            LayoutParams navLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, topMargin);
            navLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            navLinearLayout.setBackgroundColor(Color.parseColor("#EAEAEC"));
            navLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            navLinearLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

            this.backButton = new ImageView(getContext());
            // Back and forward sit at the left edge; the paddings and margins are raw pixel
            // values, not scaled by density.
            addButton(navLinearLayout, this.backButton, topMargin, 40, 20, 40);
            this.forwardButton = new ImageView(getContext());
            addButton(navLinearLayout, this.forwardButton, topMargin, 20, 40, 0);

            View view = new View(getContext());
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The weighted spacer takes all free width, which pushes refresh and close to the
            // right end of the bar.
            viewParams.weight = 1;
            navLinearLayout.addView(view, viewParams);

            this.refreshButton = new ImageView(getContext());
            addButton(navLinearLayout, this.refreshButton, topMargin, 40, 20, 40);

            this.closeButton = new ImageView(getContext());
            addButton(navLinearLayout, this.closeButton, topMargin, 20, 40, 0);
            rlContainer.addView(navLinearLayout, navLinearLayoutParams);

            page.addView(rlContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


            // Icons are decoded in their own try, so a bad image leaves a button blank without
            // stopping the nav state update below.
            try {
                ImageUtils.setBase64Image(iconBack, this.backButton);
                ImageUtils.setBase64Image(iconForward, this.forwardButton);
                ImageUtils.setBase64Image(iconRefresh, this.refreshButton);
                ImageUtils.setBase64Image(iconClose, this.closeButton);
            } catch (Exception e) {
                AkLogger.error(e);
            }

            // With no history yet, this hides and disables both back and forward.
            updateNavButtons();
        } catch (Exception e) {
            AkLogger.error(e);
        }

        try {
            // Wide viewport plus overview mode make the page fit the screen width; the built-in
            // zoom controls are turned off.
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setBuiltInZoomControls(false);

            final LandingPageView ad = this;
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (ad.progressBar != null) {
                        ad.progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public final void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                        if (ad.getAdModel() != null) {
                            ad.state.markEvent(new Action() {
                                @Override
                                public void execute() {
                                    new TrackingParams(ad.getAdModel().getRecord(), 94, 0, 0)
                                            .send();
                                    ad.getAdModel().getAdData().onLandingError();
                                }
                            });
                        }
                    }
                }
            });
            this.webView.setWebViewClient(new LandingWebViewClient(this));
            // Consumes the back key-down only when the web view has history to go back to;
            // otherwise it returns false so the event keeps going to other handlers.
            this.webView.setOnKeyListener(new OnKeyListener() {
                @Override
                public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    try {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                updateNavButtons();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        AkLogger.error(e);
                    }
                    return false;
                }
            });
            // Only URLs that UrlHandler.isApkDownload accepts are passed to UrlHandler.downloadApk
            // with the ad key; every download, handled or not, is only logged here.
            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    boolean downloadStartUrlCheck = false;
                    if (!TextUtils.isEmpty(url) && UrlHandler.isApkDownload(url, contentDisposition, mimetype)) {
                        UrlHandler.downloadApk(ad.adKey, url);
                        downloadStartUrlCheck = true;
                    }

                    AkLogger.debug(new StringBuilder().append("downloadStartUrlCheck:")
                            .append(downloadStartUrlCheck)
                            .append("\nurl:")
                            .append(url)
                            .append("\nuserAgent")
                            .append(userAgent)
                            .append("\ncontentDisposition")
                            .append(contentDisposition)
                            .append("\nmimetype")
                            .append(mimetype)
                            .append("\ncontentLength")
                            .append(contentLength)
                            .toString());
                }
            });
        } catch (Exception e) {
            AkLogger.error(e);
        }

        final LandingPageView ad = this;
        try {
            // A reload sets REFRESHING and clears pending, so neither markLoaded nor markEvent
            // reports a result for the reloaded page.
            this.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ad.webView != null) {
                        ad.webView.reload();
                        ad.state.state = PageState.STATE_REFRESHING;
                        ad.state.pending = false;
                    }
                }
            });
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ad.webView != null) {
                        ad.close();
                    }
                }
            });
            // Goes back in the page history when it can; with no history, or no web view, the back
            // button closes the landing page.
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ad.webView == null || !ad.webView.canGoBack()) {
                        ad.close();
                    } else {
                        ad.webView.goBack();
                    }
                }
            });

            this.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Does nothing when there is no forward history.
                    if (ad.webView != null && ad.webView.canGoForward()) {
                        ad.webView.goForward();
                    }
                }
            });
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    /**
     * Makes a square button whose side equals the nav bar height, with a fixed vertical padding of
     * 20 px, the given horizontal paddings, and marginEnd as its right margin; for example, back
     * gets 40 px left padding, 20 px right padding and a 40 px right margin.
     */
    private static void addButton(LinearLayout navLinearLayout, ImageView button, int topMargin, int paddingStart, int paddingEnd, int marginEnd) {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setMinimumWidth(topMargin);
        button.setMinimumHeight(topMargin);
        button.setMaxWidth(topMargin);
        button.setMaxHeight(topMargin);
        int padding = 20;
        button.setPadding(paddingStart, padding, paddingEnd, padding);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        backParams.rightMargin = marginEnd;
        navLinearLayout.addView(button, backParams);
    }

    /**
     * Called from the page start and finish callbacks and after a key back. INVISIBLE keeps each
     * button's slot, so the other buttons stay in place when back or forward is hidden.
     */
    final void updateNavButtons() {
        try {
            if (this.webView == null || this.backButton == null || this.forwardButton == null) {
                return;
            }

            boolean canGoForward = this.webView.canGoForward();
            this.forwardButton.setVisibility(canGoForward ? VISIBLE : INVISIBLE);
            this.forwardButton.setEnabled(canGoForward);

            boolean canGoBack = this.webView.canGoBack();
            this.backButton.setVisibility(canGoBack ? VISIBLE : INVISIBLE);
            this.backButton.setEnabled(canGoBack);
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    /**
     * Sets LOADING after starting the load; onPageStarted leaves pending true only while the state
     * is LOADING, so this first load's result is the one that gets reported. Without an ad model
     * the page still loads, but no event 92 or onLandingStart is sent.
     */
    public final void loadUrl(String url) {
        try {
            this.webView.loadUrl(url);

            this.state.state = PageState.STATE_LOADING;
            if (this.getAdModel() == null) {
                return;
            }
            new TrackingParams(this.getAdModel().getRecord(), 92, 0, 0).send();
            this.getAdModel().getAdData().onLandingStart();
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    /**
     * Shared back behavior: go back in history if possible, otherwise close the page; it does
     * nothing when the web view is missing.
     */
    public final void handleBack() {
        try {
            if (this.webView == null) {
                return;
            }

            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.close();
            }
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Order of steps: mark closed, hide the keyboard, blank the page, detach all views, broadcast
     * the closed intent with the ad key (an empty string when there is none) and the host package
     * name, destroy the web view, then finish the context if it is an Activity still reachable.
     */
    public final void close() {
        this.closed = true;

        try {
            DeviceInfo.hideKeyboard(this.webView);
            this.webView.loadUrl("about:blank");
            this.removeAllViews();
            Intent intent = new Intent("torch.intent.action.INNER_CLOSED");
            intent.putExtra("key_adbean", TextUtils.isEmpty(this.adKey) ? "" : this.adKey);
            intent.putExtra("key_package_name", AppContext.getContext().getPackageName());
            AppContext.getContext().sendBroadcast(intent);
            this.webView.destroy();

            if (this.contextRef != null && this.contextRef.get() != null && this.contextRef.get() instanceof Activity) {
                Activity activity = (Activity) this.contextRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    /**
     * Loads the model from FileCache on first use. If the key is empty the result stays null; if
     * the cache has no entry, the lookup is tried again on the next call.
     */
    public final BaseAd getAdModel() {
        if (this.adModel == null && !TextUtils.isEmpty(this.adKey)) {
            this.adModel = FileCache.get(this.adKey);
        }
        return this.adModel;
    }

    /**
     * Shared with LandingWebViewClient, which changes it from the page start, finish and error
     * callbacks.
     */
    PageState state;

    /**
     * Resets the state so the next load result is reported again, then sends event 134 with the
     * current URL and loadTime.
     */
    public final void onShow() {
        this.state.reset();
        if (this.getAdModel() != null) {
            new TrackingParams(this.getAdModel().getRecord(), 134, 0, 0)
                    .addBeginTime(this.currentUrl, this.loadTime)
                    .send();
        }
    }

    /**
     * The first call only clears firstShow. Each later call restarts loadTime and sends event 133
     * with a begin time of -1.
     */
    public final void onResume() {
        if (!this.firstShow) {
            this.loadTime = System.currentTimeMillis();

            if (this.getAdModel() != null) {
                new TrackingParams(this.getAdModel().getRecord(), 133, 0, 0)
                        .addBeginTime(this.currentUrl, -1L)
                        .send();
            }
        }
        this.firstShow = false;
    }

    /**
     * Sends event 132 with the current URL and loadTime, unless close has already run.
     */
    public final void onPause() {
        if (!this.closed) {
            if (this.getAdModel() != null) {
                new TrackingParams(this.getAdModel().getRecord(), 132, 0, 0)
                        .addBeginTime(this.currentUrl, this.loadTime)
                        .send();
            }
        }
    }

    // Load state of the page; pending stays true until the load result has been reported.
    final class PageState {
        /**
         * Codes 1, 2 and 5 are declared here, and 3, 4 and 6 at the end of the class; markEvent
         * and markLoaded write the literals 4 and 3, which equal STATE_ERROR and STATE_LOADED.
         */
        static final int STATE_IDLE = 1;
        static final int STATE_LOADING = 2;
        static final int STATE_REFRESHING = 5;

        int state = STATE_IDLE;
        boolean pending = true;

        public final void reset() {
            this.state = STATE_IDLE;
            this.pending = true;
        }

        // Switches to the error state and runs the event only if no result was reported yet.
        final void markEvent(Action event) {
            // Once the state is 4, later errors change nothing until reset is called.
            if (this.state != 4) {
                this.state = 4;
                if (this.pending) {
                    this.pending = false;
                    event.execute();
                }
            }
        }

        // Switches to the loaded state unless an error occurred; runs the event once.
        final void markLoaded(Action event) {
            // An earlier error wins over a later finish: a main-frame error followed by
            // onPageFinished leaves the state at 4 and reports nothing more.
            if (this.state != 4) {
                this.state = 3;
                if (this.pending) {
                    this.pending = false;
                    event.execute();
                }
            }
        }

        static final int STATE_LOADED = 3;
        static final int STATE_ERROR = 4;
        static final int STATE_REQUEST = 6;
    }

    /**
     * Work that PageState runs at most once per pending period, from markEvent or markLoaded.
     */
    interface Action {
        void execute();
    }
}
