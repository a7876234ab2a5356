/*
 * Plays a YouTube video in a WebView built in code. The "video" extra is placed in an embed iframe
 * URL with autoplay and controls, and the "title" extra names the action bar. JavaScript and a
 * WebChromeClient are turned on for the embedded player.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YouTubeFullscreenActivity extends BaseActivity {

    private WebView displayVideo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        displayVideo = new WebView(this);
        displayVideo.setWebChromeClient(new WebChromeClient());
        displayVideo.getSettings().setJavaScriptEnabled(true);
        setContentView(displayVideo);

        // The page and iframe have zero padding and margin and the iframe is sized to 100%, so the
        // player takes the whole view.
        displayVideo.loadData("<html style=\"padding: 0px;margin: 0px;\"><body style=\"padding: 0px;margin: 0px;\">"
                + "<iframe style=\"padding: 0px;margin: 0px;width: 100%;height: 100%;\" src=\"https://www.youtube.com/embed/"
                + getIntent().getStringExtra("video") + "?autoplay=1&controls=1&rel=0&showinfo=0\" frameborder=\"0\" allowfullscreen></iframe>"
                + "</body></html>", "text/html", "utf-8");
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView created in onCreate before the activity itself is torn down.
        displayVideo.destroy();
        super.onDestroy();
    }
}
