/*
 * Login screen: it loads the Baidu mobile login page in a WebView and checks the cookies after
 * every page load. Once both the BAIDUID and BDUSS values are present, it opens MainActivity,
 * closes itself, and broadcasts the full cookie string so MainActivity can register the account.
 */
package com.lzy.tibebaautosign.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.ui.broadcast.BroadcastHelper;
import com.lzy.tibebaautosign.util.CookieParser;

public class LoginActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void prepare() {
        // Clears every stored cookie before the page loads, so leftover session cookies cannot
        // make the first onPageFinished count as a login.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.id_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://wappass.baidu.com");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page, including redirects, so the check repeats until
                // both login cookies appear.
                String cookies = CookieManager.getInstance().getCookie(url);
                String baiduId = CookieParser.extractBaiduId(cookies);
                String bduss = CookieParser.extractBduss(cookies);
                if (!TextUtils.isEmpty(baiduId.trim()) && !TextUtils.isEmpty(bduss.trim())) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back the MainActivity already in the stack
                    // instead of creating a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    // The broadcast goes out after finish(), and it is only delivered if
                    // MainActivity's receiver is still registered.
                    BroadcastHelper.sendLoginBroadcast(LoginActivity.this, cookies);
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches child views before destroy() so the WebView releases its content.
        webView.removeAllViews();
        webView.destroy();
    }

}
