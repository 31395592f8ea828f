/*
 * Reuses the crop preview screen with its own layout, keeping the action button off until an audio
 * file picked through the system content picker resolves to a path. The action then lays that
 * music under the video through YGVEManager instead of clipping it.
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brideria.unvemodule.utils.StorageUtil;

/**
 * 视频配乐预览：预览视频，选择音乐后配乐
 */
public class VideoBackgroundMusicPreViewActivity extends VideoCropPreViewActivity {

    private static final int REQUEST_MUSIC = 1;

    private String mMusicPath;

    public static void call(Activity activity, String sourcePath, String outPath) {
        start(activity, VideoBackgroundMusicPreViewActivity.class, sourcePath, outPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has wired the button, so process() cannot start while
        // mMusicPath is still null.
        findViewById(R.id.action).setEnabled(false);
        findViewById(R.id.music).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_MUSIC));
    }

    @Override
    protected int layout() {
        return R.layout.activity_video_bg_music;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mMusicPath = StorageUtil.getPath(this, data.getData());
            ((TextView) findViewById(R.id.music)).setText(mMusicPath);
            // A pick with no resolvable path leaves the button off; a cancelled or empty pick
            // changes nothing.
            findViewById(R.id.action).setEnabled(mMusicPath != null);
        }
    }

    @Override
    protected void process() {
        YGVEManager.getInstance().handleBackgroundMusic(mSourcePath, mMusicPath, mOutPath, this);
    }
}
