/*
 * Shows one bundled HTML page full-screen in a WebView. launch puts a title string resource id and
 * an asset path into the intent, and onCreate reads both back to set the title and load the page.
 */
package de.mibetix.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/** Shows an HTML page of the assets under a title. */
public class HtmlAssetActivity extends AppCompatActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ASSET = "asset";

    public static void launch(Activity activity, int titleRes, String asset) {
        Intent intent = new Intent(activity, HtmlAssetActivity.class);
        intent.putExtra(EXTRA_TITLE, titleRes);
        intent.putExtra(EXTRA_ASSET, asset);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getIntExtra(EXTRA_TITLE, 0));
        WebView webView = new WebView(this);
        setContentView(webView);
        // The asset extra is appended to the file URL prefix for bundled assets, so it has to be a
        // path relative to the assets folder.
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(EXTRA_ASSET));
    }
}
