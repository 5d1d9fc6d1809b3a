/*
 * Shows a web forum page inside an AdvancedWebView and lets pages open a pop-up window as a second
 * web view stacked on top of it in the same container. The fragment is the listener for both
 * views: a finished page shows the container, and a page error swaps it for a tap-to-retry error
 * view. Menu actions and retries act on the pop-up while one is open, and otherwise on the main
 * view. Lifecycle calls and activity results are passed on to the main web view. Its state is
 * saved and restored through the fragment's instance state, so the page is not loaded again after
 * recreation.
 */
package com.ralrizo.babydaybook.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.utils.AppLog;

import im.delight.android.webview.AdvancedWebView;

import org.greenrobot.eventbus.EventBus;

public class ForumFragment extends Fragment implements AdvancedWebView.Listener
{
    public static final String FORUM_URL = "https://www.forum-host.example/forum.html";

    private ViewGroup rootView;
    private ViewGroup unableToConnectView;
    private ViewGroup webViewContainer;
    public AdvancedWebView advancedWebView;
    /**
     * Web view for the currently open pop-up window, or null when none is open; reloadWebView and
     * the home action check it to decide which view to act on.
     */
    public AdvancedWebView advancedChildView;

    public ForumFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("SameParameterValue")
    public static ForumFragment newInstance(Bundle args) {
        ForumFragment fragment = new ForumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called, so the
        // reload and home items would not appear.
        setHasOptionsMenu(true);

        rootView = (ViewGroup) inflater.inflate(R.layout.forum_fragment, container, false);

        webViewContainer = (ViewGroup) rootView.findViewById(R.id.webview_container);
        unableToConnectView = (ViewGroup) rootView.findViewById(R.id.unable_to_connect);
        // The error view is shown by onPageError; tapping it retries whichever view is in front.
        unableToConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadWebView();
            }
        });
        advancedWebView = (AdvancedWebView) rootView.findViewById(R.id.webview);
        // Registers the fragment for the page callbacks at the end of the class, which drive the
        // switch between the web view and the error view.
        advancedWebView.setListener(getActivity(), this);

        advancedWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                // Called when a page asks for a new window; a full-size child web view is created
                // and added last to the container, so it covers the main view and
                // closeChildWebView can later remove it as the last child.
                advancedChildView = new AdvancedWebView(getActivity());
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                advancedChildView.setLayoutParams(layoutParam);
                // The child reuses this chrome client and has the fragment as its listener, so its
                // own close requests and page errors come back here.
                advancedChildView.setWebChromeClient(this);
                advancedChildView.setListener(getActivity(), ForumFragment.this);
                webViewContainer.addView(advancedChildView);
                // The new view is handed back to WebView through the transport in the message;
                // sending the message lets it load the requested page into the child, and
                // returning true reports that the window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(advancedChildView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Closing the current pop-up also clears advancedChildView; any other window that
                // is not the main view, such as an earlier pop-up whose field a newer one
                // overwrote, is destroyed and removed directly, and the main view is never removed
                // here.
                if (window == advancedChildView) {
                    closeChildWebView();
                }
                else if (window != advancedWebView) {
                    window.destroy();
                    webViewContainer.removeView(window);
                }
            }
        });


        if (savedInstanceState == null) {
            // load forum page only if saved instance state is null, otherwise it
            // is restored in onViewStateRestored
            advancedWebView.loadUrl(FORUM_URL);
        }

        return rootView;
    }

    private void reloadWebView()
    {
        if (advancedChildView != null) {
            advancedChildView.reload();
        }
        else {
            advancedWebView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Passed on so the web view receives the results of activities it started.
        advancedWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPause()
    {
        // The web view is paused before the fragment and resumed after it.
        advancedWebView.onPause();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        advancedWebView.onResume();

        // Announces the forum as the visible content fragment each time it resumes.
        EventBus.getDefault().post(new ContentFragmentChangedEvent("FORUM_FRAGMENT_TAG"));
    }

    @Override
    public void onDestroy() {
        // The null check covers the fragment being destroyed before onCreateView assigned the
        // view.
        if (advancedWebView != null) {
            advancedWebView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean actionConsumed = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.item_reload: {
                reloadWebView();

                break;
            }

            case R.id.item_home: {
                // Home first drops any open pop-up, so the forum page loads into the main view
                // rather than one hidden behind the pop-up.
                if (advancedChildView != null) {
                    closeChildWebView();
                }
                advancedWebView.loadUrl(FORUM_URL);

                break;
            }

            default: {
                actionConsumed = false;
            }
        }

        return actionConsumed;
    }

    public void closeChildWebView()
    {
        advancedChildView.destroy();
        int childCount = webViewContainer.getChildCount();
        // Relies on the pop-up being the container's last child, as onCreateWindow adds it; the
        // field is then cleared so reloads go back to the main view.
        webViewContainer.removeViewAt(childCount - 1);
        advancedChildView = null;
    }

    private void showConnectionError()
    {
        // The error view and the web view container are kept exclusive: one is GONE whenever the
        // other is VISIBLE.
        webViewContainer.setVisibility(View.GONE);
        unableToConnectView.setVisibility(View.VISIBLE);
    }

    private void showWebView()
    {
        unableToConnectView.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (advancedWebView != null) {
            // Only the main web view's state is saved; onViewStateRestored puts it back, which is
            // why onCreateView skips loading the URL when a bundle exists.
            advancedWebView.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (advancedWebView != null) {
            advancedWebView.restoreState(savedInstanceState);
        }
    }

    // --------------------------------------------------
    // --- implement webView callback methods
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        AppLog.d("");
    }

    @Override
    public void onPageFinished(String url) {
        AppLog.d("");
        // Any finished page, in the main view or the pop-up, brings the web view back after an
        // earlier error.
        showWebView();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        AppLog.d("");
        showConnectionError();
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AppLog.d("");
    }

    @Override
    public void onExternalPageRequest(String url) {
        AppLog.d("");
    }
    // --------------------------------------------------
}
