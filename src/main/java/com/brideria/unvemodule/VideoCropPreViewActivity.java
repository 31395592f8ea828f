/*
 * Previews a source video on a screen started for a result with source and output paths as extras,
 * and runs a YGVEManager job when the action button is tapped. Job callbacks come from a worker
 * thread, so each is moved to the UI thread: progress updates a label, success returns RESULT_OK
 * with the output path, failure just finishes, leaving the default cancelled result. Subclasses
 * change the layout through layout() and the job through process().
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.brideria.unvemodule.utils.StorageUtil;

/**
 * 视频裁剪预览：预览视频，输入开始时间和时长（秒）后裁剪
 */
public class VideoCropPreViewActivity extends Activity implements YGVECallBack {

    private static final String EXTRA_SOURCE = "source-file-path";

    private static final String EXTRA_OUT = "out-file-path";

    protected String mSourcePath;

    protected String mOutPath;

    private TextView mProgress;

    public static void call(Activity activity, String sourcePath, String outPath) {
        start(activity, VideoCropPreViewActivity.class, sourcePath, outPath);
    }

    static void start(Activity activity, Class<?> screen, String sourcePath, String outPath) {
        Intent intent = new Intent(activity, screen).putExtra(EXTRA_SOURCE, sourcePath).putExtra(EXTRA_OUT, outPath);
        // Every screen started here uses YGVEModule.REQUEST_CODE, so the starter sees one request
        // code for crop and music screens.
        activity.startActivityForResult(intent, YGVEModule.REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        mSourcePath = getIntent().getStringExtra(EXTRA_SOURCE);
        mOutPath = getIntent().getStringExtra(EXTRA_OUT);
        // An empty or absent output path becomes cropVideo_ plus a yyyyMMddHHmmssSSS timestamp and
        // .mp4 in the app cache.
        if (TextUtils.isEmpty(mOutPath)) {
            mOutPath = StorageUtil.getCacheDir(this) + "/cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
        }
        VideoView preview = findViewById(R.id.preview);
        preview.setVideoPath(mSourcePath);
        preview.start();
        mProgress = findViewById(R.id.progress);
        findViewById(R.id.action).setOnClickListener(v -> {
            // Disabled first so a second tap cannot start another job on the same output.
            v.setEnabled(false);
            process();
        });
    }

    protected int layout() {
        return R.layout.activity_video_crop;
    }

    protected void process() {
        String start = ((EditText) findViewById(R.id.start)).getText().toString();
        String length = ((EditText) findViewById(R.id.length)).getText().toString();
        // Start and length go to ffmpeg's -ss and -t as typed; a length that seconds() cannot
        // parse ends in onFailure.
        YGVEManager.getInstance().handleClip(mSourcePath, mOutPath, start, length, this);
    }

    @Override
    public void onProgress(int percent) {
        runOnUiThread(() -> mProgress.setText(getString(R.string.trimming) + percent + "%"));
    }

    @Override
    public void onSuccess(String path) {
        runOnUiThread(() -> {
            setResult(RESULT_OK, new Intent().putExtra(YGVEModule.VIDEO_OUT_PATH_KEY, path));
            finish();
        });
    }

    @Override
    public void onFailure() {
        runOnUiThread(this::finish);
    }
}
