package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for AgentWeb (library not served): a real WebView added to the given parent that loads
 * the page in place; back() goes back in its history when it can. The builder steps of the
 * library are one Builder here.
 */
public class AgentWeb {

    private final WebCreator webCreator;

    private AgentWeb(WebView webView) {
        webCreator = new WebCreator(webView);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webCreator.getWebView().loadUrl(url);
        return this;
    }

    public boolean back() {
        WebView webView = webCreator.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class WebCreator {

        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    public static class Builder {

        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebChromeClient webChromeClient;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * The library draws a progress line in this colour; the stand-in shows none.
         */
        public Builder useDefaultIndicator(int color) {
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentWeb createAgentWeb() {
            WebView webView = new WebView(fragment.requireContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(webChromeClient);
            parent.addView(webView, layoutParams);
            return new AgentWeb(webView);
        }
    }
}
