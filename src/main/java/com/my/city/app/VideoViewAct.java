/*
 * Plays the video whose address arrives in the intent extra video_url, in a VideoView with a
 * MediaController attached. A missing or blank address shows a toast and closes the screen before
 * any view is touched. A failure while setting up playback is only logged, and the screen stays
 * open.
 */
package com.my.city.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.my.city.app.utils.Functions;

/**
 * Plays the video of a news item, extra "video_url", full screen with the media controls.
 */
public class VideoViewAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        String url = getIntent().getStringExtra("video_url");
        // Whitespace-only counts as missing, and the same trimmed value is parsed below.
        if (url == null || url.trim().isEmpty()) {
            Functions.showToast(this, getString(R.string.invalid_video_url));
            finish();
            return;
        }
        try {
            VideoView videoView = findViewById(R.id.video_view);
            MediaController controller = new MediaController(this);
            // Anchoring the controller to the video view places its controls over the video.
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setVideoURI(Uri.parse(url.trim()));
            videoView.start();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
