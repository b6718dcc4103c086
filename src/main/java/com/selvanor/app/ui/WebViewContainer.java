/*
 * Shows one web page whose address arrives in the launching intent, inside an activity with a
 * toolbar. onCreate finds the toolbar, reads the address, titles the toolbar from it, then loads
 * the page into the web view. setToolbarTitle needs both the toolbar field and the address, so
 * both are set before it runs.
 */
package com.selvanor.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvanor.app.R;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class WebViewContainer extends BaseActivity {

    private WebView mWebView;
    private ToolbarWidget mToolbar;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_container);

        initView();
        mUrl = getIntent().getStringExtra(Constants.EXTRA_WEB_VIEW_URL);
        setToolbarTitle();

        // Setting a plain WebViewClient keeps link navigation inside this web view instead of
        // handing it to another app.
        WebViewClient wvClient = new WebViewClient();

        mWebView = (WebView) findViewById(R.id.web_view);

        mWebView.setWebViewClient(wvClient);
        mWebView.loadUrl(mUrl);
        wvClient.onPageStarted(mWebView, mWebView.getUrl(), null);

        mToolbar.goBackActivity(this);
    }

    private void initView() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
    }

    private void setToolbarTitle() {
        // Matches the address against known constants; an address outside them leaves the toolbar
        // as laid out. Every branch uses the same back arrow and no right icon (0), and only the
        // terms and privacy pages record a page-load event.
        switch (mUrl) {
            case Constants.URL_TERMS_OF_USE:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_terms), 0);
                MixpanelUtil.pageLoaded("Terms");
                break;
            case Constants.URL_PRIVACY_POLICY:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_privacy_policy), 0);
                MixpanelUtil.pageLoaded("Privacy");
                break;
            case Constants.URL_FACEBOOK:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_facebook), 0);
                break;
            case Constants.URL_TWITTER:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_twitter), 0);
                break;
            case Constants.URL_INSTAGRAM:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_instagram), 0);
                break;

            case Constants.URL_COPYRIGHTS:
                mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.toolbar_copyrights), 0);
                break;

        }
    }
}
