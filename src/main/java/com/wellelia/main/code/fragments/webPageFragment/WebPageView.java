/*
 * Shows a web page in a tab fragment. An AdvancedWebView sits in a container, and a
 * ViewVisibilityManager swaps between index 0 (the page), 1 (the loading bar) and 2 (the network
 * error layout). Creating the view inflates the layout, wires the views and tells a
 * ContentLoaderStateMachine, built with this fragment as its callback, that the view exists. When
 * the state machine calls onContentLoad, the fragment reuses or creates the web view, clears
 * cookies and loads the presenter's configured URL. Web view callbacks then switch indexes as
 * pages start, finish or fail, and the retry button and toolbar update reload the page.
 */
package com.wellelia.main.code.fragments.webPageFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPagePresenter;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.views.AdvancedWebView;

public class WebPageView extends BaseViewFragment<IWebPagePresenter> implements IWebPageView,
        AdvancedWebView.Listener, IContentLoaderStateMachine {

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/
    private final ContentLoaderStateMachine contentLoaderStateMachine = new ContentLoaderStateMachine(this);
    /**
     * Created in onCreate, filled with the three views by initViews and set to null in onDestroy.
     */
    private ViewVisibilityManager visibilityManager;
    private View rootView;
    private FrameLayout webViewContainer;
    private LinearLayout loadingBar, networkErrorLayout;
    private TextView errorTitle;
    /**
     * Null until onContentLoad runs, which is why the lifecycle methods check it before forwarding
     * calls.
     */
    private AdvancedWebView webView;

    /***********************************************************************************************
     * Override fragment methods
     **********************************************************************************************/
    // region Override BaseFragmentWithPresenter methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before onCreateView, so that initViews can register the three views into it.
        visibilityManager = new ViewVisibilityManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When isInit() is false the fragment finishes itself and returns no view, so none of the
        // view fields are assigned.
        if (isInit()) {
            rootView = inflater.inflate(R.layout.fragment_web_page, container, false);

            setHasOptionsMenu(true);
            // Runs before the state machine is told, so the container and visibility manager are
            // ready if it calls onContentLoad.
            initViews();
            // Reports view creation, matched by viewDestroyed in onDestroyView; any load continues
            // through onContentLoad.
            contentLoaderStateMachine.viewCreated().init();

            return rootView;
        } else {
            finishFragment();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the state machine's view state in step with the fragment's, pairing with
        // viewCreated in onCreateView.
        contentLoaderStateMachine.viewDestroyed();
    }

    @Override
    public void onDestroy() {
        // The web view is torn down in onDestroy rather than onDestroyView, and this is skipped if
        // onContentLoad never created one.
        if (webView != null) {
            webView.onDestroy();
        }

        // Removes the destroyed web view from the container once its teardown is done.
        if (webViewContainer != null && webViewContainer.getChildCount() > 0) {
            webViewContainer.removeAllViews();
        }

        visibilityManager = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // Calls Helper.setSoftwareKeyboard with the same arguments that onPageStarted uses, so
        // pausing and starting a page handle the keyboard alike.
        Helper.setSoftwareKeyboard(false, true, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Forwards every activity result to the web view, which has no other way to receive
            // them.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        if (contentLoaderStateMachine != null) {
            // Reports that the tab opened; the state machine then decides whether to call
            // onContentLoad.
            contentLoaderStateMachine.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();
        if (activityStillExist()) {
            if (webView != null) {
                // Tapping the tab title scrolls the page back to its top-left corner.
                webView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void toolbarUpdate() {
        super.toolbarUpdate();
        // reload the original page unless it is already loading
        if (activityStillExist() && webView != null && visibilityManager.getCurrentIndex() != 1) {
            // Stops any load still running, reloads getOriginalUrl and shows the loading bar.
            // Index 1 means a load is in progress, since onPageStarted sets it, so a second
            // toolbar update during a load does nothing. The back history is kept, unlike
            // reloadPage.
            webView.stopLoading();
            webView.loadUrl(webView.getOriginalUrl());
            visibilityManager.show(1);
        }
    }
    // endregion

    /***********************************************************************************************
     * WebView client methods
     **********************************************************************************************/
    // region WebView client methods
    @Override
    public void onPageProgress(String url, int progress) {
        // keep the loading view visible while the reset-password page loads
        if (activityStillExist()) {
            // Helper.urlContainPath decides the match on host broker.example and path
            // /reset-password; progress on any other URL changes nothing.
            if (visibilityManager != null && Helper.urlContainPath(url, "broker.example", "/reset-password"))
                visibilityManager.show(1);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Logs the started URL through Helper.debugPrint.
        Helper.debugPrint("## ##############################################");
        Helper.debugPrint("## [WebView page started]");
        Helper.debugPrint("## [URL]: " + url);
        Helper.debugPrint("## ##############################################");

        // Every page start shows the loading bar, which onPageFinished later replaces with the
        // page.
        visibilityManager.show(1);
        Helper.setSoftwareKeyboard(false, true, getContext());
    }

    @Override
    public void onPageFinished(String url) {
        // The order of calls matters here. onPageError switches to index 2 and stops the load, and
        // a finish arriving afterwards leaves the error layout shown. In every other case, index 0
        // shows the page.
        Helper.debugPrint("## ##############################################");
        Helper.debugPrint("## [WebView page finished]");
        Helper.debugPrint("## [URL]: " + url);
        Helper.debugPrint("## ##############################################");

        // keep the error view if an error has already been shown
        if (visibilityManager.getCurrentIndex() != 2)
            visibilityManager.show(0);
    }

    @Override
    public void onPageError(int code, String description, String url) {
        Helper.debugPrint("## ##############################################");
        Helper.debugPrint("## [WebView error]");
        Helper.debugPrint("## [URL]: " + url);
        Helper.debugPrint("## [CODE]: " + code);
        Helper.debugPrint("## [DESCRIPTION]: " + description);
        Helper.debugPrint("## ##############################################");

        // The error text depends on connectivity at the moment of the error: offline gives
        // connection_error and online gives timeout_error, whatever the code or description.
        if (!Helper.checkInternetConnection())
            errorTitle.setText(R.string.connection_error);
        else
            errorTitle.setText(R.string.timeout_error);

        // errors on scripts or style sheets don't stop the page or hide it
        if (!url.contains(".js") && !url.contains(".css")) {
            visibilityManager.show(2);
            webView.stopLoading();
        }
    }

    /**
     * Left empty, so download requests are ignored.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Left empty, so external page requests are ignored.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }
    // endregion

    /***********************************************************************************************
     * Main AppCompatActivity content loader state machine
     **********************************************************************************************/
    // region AppCompatActivity content loader state machine
    @Override
    public void onContentLoad() {
        // Does nothing once the activity is gone.
        if (activityStillExist()) {
            // Reuses a web view already in the container and creates one only when the container
            // is empty, so repeated calls don't stack web views.
            if (webViewContainer.getChildCount() > 0)
                webView = (AdvancedWebView) webViewContainer.getChildAt(0);
            else {
                // Built with the context from Helper.getFixedContext and a generated id, and sized
                // to fill the container.
                webView = new AdvancedWebView(Helper.getFixedContext(getContext()));
                webView.setId(Helper.generateViewId());
                webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // allow loading HTTP content from HTTPS pages
                webView.setMixedContentAllowed(true);
                webViewContainer.addView(webView);
            }

            // The listener, cookie clearing and resume run for both reused and new web views, so
            // each call starts with no cookies.
            webView.setListener(getActivity(), this);
            clearCookies(getActivity());
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.onResume();

            // With no config the web view stays set up but loads nothing, leaving the loading bar
            // that initViews showed.
            if (getPresenter().getConfig() == null) {
                Helper.debugLog("WebPage Config not found");
                return;
            }

            // Skips the load when index 0 (the page) is already shown, so reopening a tab keeps
            // the loaded page. At index 1 or 2 the configured URL loads again.
            if (visibilityManager.getCurrentIndex() != 0)
                webView.loadUrl(getPresenter().getConfig().getUrl());
        }
    }
    // endregion

    /***********************************************************************************************
     * Private methods
     **********************************************************************************************/
    // region Other private methods
    // older API levels clear cookies through the deprecated CookieSyncManager
    private void clearCookies(Context context) {
        // removeAllCookies(null) removes cookies without a callback, and flush writes the change
        // to storage at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // The sync manager brackets the removal of all cookies and session cookies, and sync
            // pushes the result to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
    // endregion

    /***********************************************************************************************
     * Init views
     **********************************************************************************************/
    private void initViews() {
        // All four views are looked up inside rootView, so onCreateView must inflate the layout
        // before this runs.
        webViewContainer = rootView.findViewById(R.id.webViewWrapper);
        loadingBar = rootView.findViewById(R.id.loadingBar);
        networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitle = rootView.findViewById(R.id.error_title);

        View reloadPageButton = rootView.findViewById(R.id.reload_network_button);
        reloadPageButton.setOnClickListener(this::reloadPage);

        visibilityManager.putView(0, webViewContainer);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, networkErrorLayout);

        // Starts on the loading bar, so index 1 is current before any page starts. This also lets
        // onContentLoad's index check allow the first load.
        visibilityManager.show(1);
    }

    private void reloadPage(View v) {
        // Clears the back history and loads the configured URL rather than getOriginalUrl, which
        // is what toolbarUpdate reloads.
        webView.clearHistory();
        webView.loadUrl(getPresenter().getConfig().getUrl());
        visibilityManager.show(1);
    }
}
