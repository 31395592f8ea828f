// Stand-in for the capture library: the camera is a device, so this screen hands a photo or a video to the device's camera.
package com.lxj.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public final class OtherMatisse {
    private static final String EXTRA_IMAGE = "capture_image";
    private static final String EXTRA_VIDEO = "capture_video";
    private static final String EXTRA_DURATION = "duration";

    private final Activity mActivity;
    private int mDuration;

    private OtherMatisse(Activity activity) {
        mActivity = activity;
    }

    public static OtherMatisse from(Activity activity) {
        return new OtherMatisse(activity);
    }

    /** The longest video, in milliseconds. */
    public OtherMatisse jumpCapture(int duration) {
        mDuration = duration;
        return this;
    }

    /** This stand-in has no crop step. */
    public OtherMatisse isCrop(boolean crop) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, CaptureActivity.class).putExtra(EXTRA_DURATION, mDuration), requestCode);
    }

    public static String obtainCaptureImageResult(Intent data) {
        return data.getStringExtra(EXTRA_IMAGE);
    }

    public static String obtainCaptureVideoResult(Intent data) {
        return data.getStringExtra(EXTRA_VIDEO);
    }

    public static class CaptureActivity extends Activity {
        private File mFile;
        private String mKey;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            addButton(root, "拍照", MediaStore.ACTION_IMAGE_CAPTURE, ".jpeg", EXTRA_IMAGE);
            addButton(root, "录像", MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", EXTRA_VIDEO);
            setContentView(root);
        }

        private void addButton(LinearLayout root, String text, String action, String suffix, String key) {
            Button button = new Button(this);
            button.setText(text);
            button.setOnClickListener(v -> {
                mFile = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + suffix);
                mKey = key;
                startActivityForResult(new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile))
                        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(EXTRA_DURATION, 0) / 1000), 1);
            });
            root.addView(button);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_OK && mFile.length() > 0) {
                setResult(RESULT_OK, new Intent().putExtra(mKey, mFile.getPath()));
            }
            finish();
        }
    }
}
