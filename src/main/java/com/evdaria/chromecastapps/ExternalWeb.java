/*
 * Shows a page in a WebView under a title, both taken from the launching intent's extras.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An in-app web page: the "url" extra under the "title" extra, for links no other app opens.
 */
public class ExternalWeb extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set first so the title and web views exist. A missing title extra leaves the
    // title empty.
    setContentView(R.layout.external_web);
    ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
    WebView web_view = findViewById(R.id.webView);
    // Scripts on the loaded page can run.
    web_view.getSettings().setJavaScriptEnabled(true);
    // Links followed on the page stay in this view.
    web_view.setWebViewClient(new WebViewClient());
    // Loads only once in onCreate, so a recreated activity reloads the page from the intent.
    web_view.loadUrl(getIntent().getStringExtra("url"));
  }
}
