/*
 * Plays one video full screen. When a second camera path is given, each tap switches between the
 * two paths and starts the new one at the old one's playback position. The playing field records
 * the current path, so each tap knows which one to load next.
 */
package com.bratelor.ymf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the "mediaFile" extra full screen; with a "cam2" extra a tap switches to the other
 * camera at the same position.
 */
public class PlayerActivity extends Activity {

    private VideoView videoView;
    private String mediaFile;
    private String cam2;
    private String playing;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaFile = getIntent().getStringExtra("mediaFile");
        cam2 = getIntent().getStringExtra("cam2");
        videoView = new VideoView(this);
        setContentView(videoView);
        if (cam2 != null) {
            videoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // For example, while mediaFile plays at 1500 ms, a tap loads cam2 and seeks to
                    // 1500; the next tap goes back to mediaFile at its own current position.
                    play(mediaFile.equals(playing) ? cam2 : mediaFile, videoView.getCurrentPosition());
                }
            });
        }
        play(mediaFile, 0);
    }

    private void play(final String path, final int position) {
        playing = path;
        videoView.setVideoPath(path);
        videoView.seekTo(position);
        videoView.start();
    }
}
