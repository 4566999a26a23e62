/*
 * Configures MainActivity's myWebView once, in the constructor. It installs a chrome client that
 * hides the splash view when a matching page finishes loading, and a view client that keeps links
 * on the checked host inside the web view and hands all other links to external apps. It also
 * applies web settings, registers the JavaScript bridge and suppresses long presses. It reads
 * padre.myWebView and padre.splash, so both must exist before it is constructed.
 */
package com.telmetec.telmetec.Web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmetec.telmetec.MainActivity;

public class WebViewCustom {

    private MainActivity padre;

    public WebViewCustom(MainActivity padre) {

        this.padre = padre;

        padre.myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
                // progress hits 100 when a load completes; the URL is matched by substring, so the
                // text appearing anywhere in it, even in a query, also hides the splash.
                if (progress == 100 && view.getUrl().contains("orders.example")) {
                    padre.splash.setVisibility(View.INVISIBLE);
                }

            }
        });


        padre.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
        });

        padre.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // Matches the host exactly or as a subdomain through the leading dot, so
                // a.orders.example stays inside while xorders.example is sent out.
                if (host != null && (host.equals("orders.example") || host.endsWith(".orders.example"))) {
                    return false;
                }
                try {
                    // Other URLs go to whatever app handles ACTION_VIEW; if none does, the
                    // exception is ignored, and returning true still keeps the web view from
                    // loading the URL.
                    padre.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ignored) {
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
            }


        });

        // With false, only the in-memory cache is cleared and disk cache files are kept.
        padre.myWebView.clearCache(false);

        padre.myWebView.getSettings().setJavaScriptEnabled(true);
        padre.myWebView.getSettings().setGeolocationEnabled(true);
        padre.myWebView.getSettings().setDatabaseEnabled(true);
        padre.myWebView.getSettings().setDomStorageEnabled(true);
        padre.myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        padre.myWebView.getSettings().setBuiltInZoomControls(false);
        padre.myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled((padre.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            padre.myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Pages reach the WebAppInterface methods as properties of a global object with the name
        // given here.
        padre.myWebView.addJavascriptInterface(new WebAppInterface(padre), "Pizzagest");

        // Consuming long clicks, together with setLongClickable(false), keeps a long press from
        // starting text selection or a context menu.
        padre.myWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        padre.myWebView.setLongClickable(false);

    }


}
