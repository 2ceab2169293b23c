/*
 * Keeps URLs containing "appsite.example" inside the WebView and sends every other URL to the
 * system through an ACTION_VIEW Intent started from the given HomeFragment.
 */
package com.renmebex.xzdc.unused;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmebex.xzdc.fragments.HomeFragment;

public class MyWebViewClient extends WebViewClient {

    HomeFragment activity;

    public MyWebViewClient(HomeFragment a){
        activity = a;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // contains matches anywhere in the URL, so a query string holding that text also stays in
        // the WebView; returning false lets the WebView load it.
        if (url.contains("appsite.example"))
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);

        // true tells the WebView not to load the URL itself.
        return true;
    }
}
