package app.core;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.coroutines.Continuation;

/**
 * Connects WebView page loading to a suspended caller. Only the page-finished callback reports
 * back, through the continuation.
 */
public final class CoreWebViewClient extends WebViewClient {
    public final Continuation<Boolean> continuation;
    public final JsBridge owner;

    public CoreWebViewClient(Continuation<Boolean> continuation, JsBridge owner) {
        this.continuation = continuation;
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        HyprMXLog.d("onPageStarted");
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        HyprMXLog.d("onPageFinished for core WebView");
        // Resumes with true when the owner saw no uncaught error during the load, and false
        // otherwise.
        // A successful kotlin.Result is the value itself on the JVM.
        continuation.resumeWith(owner.getHasUncaughtError() ? Boolean.FALSE : Boolean.TRUE);
    }
}
