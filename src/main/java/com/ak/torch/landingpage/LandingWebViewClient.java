/*
 * Turns the landing page web view's navigation callbacks into tracking events and state changes on
 * the LandingPageView passed to its constructor. onPageStarted shifts the page URLs and decides
 * whether the coming result will be reported. onPageFinished and the error callbacks then go
 * through PageState, so only the first outcome is sent, as event 93 for loaded or 94 for error.
 * Link navigations are tracked with event 131 and handed to UrlHandler, whose boolean decides
 * whether the web view loads the URL itself.
 */
package com.ak.torch.landingpage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.DeviceInfo;
import com.ak.torch.core.track.TrackingParams;

final class LandingWebViewClient extends WebViewClient {
    private final LandingPageView page;

    LandingWebViewClient(LandingPageView page) {
        this.page = page;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            super.onPageFinished(view, url);
            if (this.page.getAdModel() != null) {
                new TrackingParams(this.page.getAdModel().getRecord(), 130, 0, 0)
                        .addUrls(this.page.currentUrl, this.page.prevUrl)
                        .send();
            }
            if (this.page.progressBar != null) {
                this.page.progressBar.setVisibility(View.GONE);
            }

            // Runs a script in the page that sets the body margin to 0, removing the default gap
            // around the content.
            view.loadUrl("javascript:document.body.style.margin=0");
            this.page.updateNavButtons();

            page.state.markLoaded(new LandingPageView.Action() {
                @Override
                public final void execute() {
                    page.loadTime = System.currentTimeMillis();

                    if (page.getAdModel() == null) {
                        return;
                    }
                    new TrackingParams(page.getAdModel().getRecord(), 93, 0, 0)
                            .send();
                    page.getAdModel().getAdData().onLandingLoaded();
                }
            });
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            super.onPageStarted(view, url, favicon);

            this.page.prevUrl = this.page.currentUrl;
            this.page.currentUrl = url;
            if (this.page.progressBar != null) {
                this.page.progressBar.setVisibility(View.VISIBLE);
            }
            this.page.updateNavButtons();

            if (this.page.state.state != LandingPageView.PageState.STATE_LOADING) {
                this.page.state.state = LandingPageView.PageState.STATE_REQUEST;
                this.page.state.pending = false;
            }
        } catch (Exception e) {
            AkLogger.error(e);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Without an ad model the state is left as it is. This callback also fires for failing
        // subresources, so only a main frame HTTP error while pending reports the load as failed.
        if (this.page.getAdModel() == null || !request.isForMainFrame()) {
            return;
        }
        this.page.state.markEvent(new LandingPageView.Action() {
            @Override
            public void execute() {
                new TrackingParams(page.getAdModel().getRecord(), 94, 0, 0).send();
                page.getAdModel().getAdData().onLandingError();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (this.page.getAdModel() == null || !request.isForMainFrame()) {
            return;
        }
        this.page.state.markEvent(new LandingPageView.Action() {
            @Override
            public void execute() {
                new TrackingParams(page.getAdModel().getRecord(), 94, 0, 0).send();
                page.getAdModel().getAdData().onLandingError();
            }
        });
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (this.page.getAdModel() == null) {
            return;
        }
        this.page.state.markEvent(new LandingPageView.Action() {
            @Override
            public void execute() {
                new TrackingParams(page.getAdModel().getRecord(), 94, 0, 0).send();
                page.getAdModel().getAdData().onLandingError();
            }
        });
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.page.getAdModel() != null) {
            new TrackingParams(this.page.getAdModel().getRecord(), 131, 0, 0)
                    .addLinkInfo(this.page.currentUrl, url, -1, -1)
                    .send();
        }
        return UrlHandler.handleUrl(this.page.adKey, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url;
        int hasGesture;
        int isRedirect;
        // Before SDK 24 the request cannot say whether it is a redirect, so -1 is sent; hasGesture
        // is 1 or 0 on every level.
        if (DeviceInfo.getSdkInt() < 24) {
            url = request.getUrl().toString();
            hasGesture = request.hasGesture() ? 1 : 0;
            isRedirect = -1;
        } else {
            url = request.getUrl().toString();
            hasGesture = request.hasGesture() ? 1 : 0;
            isRedirect = request.isRedirect() ? 1 : 0;
        }

        if (this.page.getAdModel() != null) {
            new TrackingParams(this.page.getAdModel().getRecord(), 131, 0, 0)
                    .addLinkInfo(this.page.currentUrl, url, hasGesture, isRedirect)
                    .send();
        }
        // A true result from UrlHandler means the web view does not load the URL; false lets it
        // navigate as usual.
        return UrlHandler.handleUrl(this.page.adKey, request.getUrl().toString());
    }
}
