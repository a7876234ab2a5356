/*
 * Plays one YouTube video inside a popup by loading an HTML page with an embed iframe into a
 * WebView, built from the video code given to the constructor. A WebChromeClient subclass catches
 * the player's fullscreen request. Instead of showing the custom view in the dialog, it starts a
 * separate fullscreen activity with the same code and hides the embedded player. The WebView is
 * reloaded on dismiss and around fullscreen to reset the embedded page.
 */
package br.com.calnotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.activity.YouTubeFullscreenActivity;

public class YouTubeVideoDialog extends Dialog {

    private String videoCode;

    private BaseActivity activity;

    /**
     * Set in onCreate and read later by dismiss and by the chrome client.
     */
    private WebView displayVideo;

    public YouTubeVideoDialog(BaseActivity activity, String videoCode) {
        super(activity);
        this.videoCode = videoCode;
        this.activity = activity;
    }

    public YouTubeVideoDialog(BaseActivity activity, String videoCode, int themeResId) {
        super(activity, themeResId);
        this.videoCode = videoCode;
        this.activity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_video);

        activity.setDefaultFont((ViewGroup)this.findViewById(R.id.youTubeVideoContainer));

        TextView headerTrainDetails = (TextView) findViewById(R.id.headerTrainDetails);
        headerTrainDetails.setTypeface(activity.getDefaultFontHeader(), Typeface.BOLD);

        ImageButton btoSairDialog = (ImageButton) findViewById(R.id.btoSairDialog);
        final Dialog dialog = this;
        btoSairDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The video code is concatenated into the embed URL as given, along with the player
        // options controls=1, rel=0 and showinfo=0. The allowfullscreen attribute lets the iframe
        // ask for fullscreen, and that request reaches FullScreenClient.
        String frameVideo = "<html style=\"padding: 0px;margin: 0px;width: auto;\">" +
                "<body style=\"padding: 0px;margin: 0px;width: auto;\">" +
                "<iframe style=\"padding: 0px;margin: 0px;width: 100%;\" width=\"100%\" height=\"auto\" src=\"" +
                "https://www.youtube.com/embed/" + videoCode + "?controls=1&rel=0&showinfo=0\" frameborder=\"0\" allowfullscreen></iframe>" +
                "</body></html>";

        displayVideo = (WebView) findViewById(R.id.webView);
        // This client is what receives onShowCustomView when the iframe asks for fullscreen.
        displayVideo.setWebChromeClient(new FullScreenClient());
        WebSettings webSettings = displayVideo.getSettings();
        // The embedded player runs on JavaScript.
        webSettings.setJavaScriptEnabled(true);

        displayVideo.loadData(frameVideo, "text/html", "utf-8");
    }

    @Override
    public void dismiss() {
        // Reloads the page before closing, which resets the player so the video is not left
        // running in the hidden WebView.
        displayVideo.reload();
        super.dismiss();
    }

    class FullScreenClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Passes the same video code and a fixed title to the fullscreen activity. Request
            // code 1 is what the host activity receives back in onActivityResult.
            Intent it = new Intent(activity, YouTubeFullscreenActivity.class);
            it.putExtra("video", videoCode);
            it.putExtra("title", "Assista ao vídeo");

            activity.startActivityForResult(it, 1);

            // Resets and hides the embedded copy so that only the fullscreen activity plays the
            // video.
            displayVideo.reload();
            displayVideo.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Shows and resets the embedded player again when the custom view is closed.
            if (displayVideo != null) {
                displayVideo.setVisibility(View.VISIBLE);
                displayVideo.reload();
            }
        }
    }
}
