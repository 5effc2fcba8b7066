/*
 * Shows one event's details in a web view. The title and HTML body arrive as intent extras named
 * "Title" and "ContentDetails".
 */
package com.drasatia.map.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drasatia.map.R;

public class DetailsEvent extends AppCompatActivity{

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_event);
        webView = (WebView) findViewById(R.id.webview);
        Intent i = getIntent();
        String content = (String) i.getSerializableExtra("ContentDetails");
        String title = (String) i.getSerializableExtra("Title");
        // The title is HTML-escaped, but the content is inserted as raw HTML. String.valueOf turns
        // a missing title into the text "null".
        String htmlText = "<h2 style=\"text-align:center;\">"+TextUtils.htmlEncode(String.valueOf(title))+"</h2>"+content;
        // Passing the charset in the MIME type keeps non-ASCII text intact.
        webView.loadData(htmlText, "text/html; charset=utf-8", "utf-8");
    }


}
