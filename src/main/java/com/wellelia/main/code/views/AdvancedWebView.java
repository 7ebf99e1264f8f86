/*
 * A WebView subclass that turns on JavaScript and DOM storage and passes page start, finish,
 * error, progress and download events to a single Listener. The constructor installs a
 * WebViewClient, a WebChromeClient and a download listener, and each one calls the listener field
 * directly, so setListener must run before any page loads. setMixedContentAllowed switches between
 * the two mixed-content modes. onDestroy detaches the view and then destroys it.
 */
package com.wellelia.main.code.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page events to one Listener. onPause and onResume are the WebView's own.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
        void onPageProgress(String url, int progress);
    }

    /**
     * Holds a single listener; a later setListener call replaces the earlier one.
     */
    private Listener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedWebView(Context context) {
        super(context);
        // These apply to every instance; the SuppressLint on the constructor covers the JavaScript
        // warning.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError(errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The URL is read from the view at the moment of the call, so it is whatever page
                // is current when progress changes, and newProgress is the value the chrome client
                // passes.
                listener.onPageProgress(view.getUrl(), newProgress);
            }
        });
        // Nothing is downloaded here. URLUtil guesses a file name from the URL, the
        // Content-Disposition header and the MIME type, and the listener gets that name with the
        // raw values and decides what to do.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent));
    }

    /**
     * The activity is not needed, as this view starts no activities.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void setMixedContentAllowed(boolean allowed) {
        // true selects always-allow and false selects never-allow; the compatibility mode is never
        // chosen.
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Nothing to receive: this view starts no activities for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Detaches the view and releases it; it cannot be used afterwards.
     */
    public void onDestroy() {
        // The view is removed from its parent before destroy(), and the instanceof check lets a
        // view that was never attached still be destroyed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
