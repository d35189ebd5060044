/*
 * Shows a web page in a WebView under a title bar. start() packs the title and url into intent
 * extras, and onCreate reads them back. A url that does not begin with "http" is appended to
 * NetCon.baseUrl().
 */
package obnerel.core.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.NetCon;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

/**
 * Describe: 网页,相对地址在服务器地址下打开
 */
public class BrowserActivity extends KyzhBaseActivity {

    /**
     * The url extra must be non-null, because onCreate calls startsWith on it.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_browser"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(CPResourceUtil.getId("webView"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url.startsWith("http") ? url : NetCon.baseUrl() + url);
    }
}
