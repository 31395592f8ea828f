// Replacement for the Matisse picker library: a screen listing the videos that MediaStore holds; a tap picks one.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static final String EXTRA_RESULT = "extra_result_selection";
    private static final String EXTRA_THEME = "theme";
    private static final String EXTRA_ORIENTATION = "orientation";

    private final Activity mActivity;
    private Set<MimeType> mTypes;
    private ImageEngine mEngine;
    private float mScale = 1;
    private int mTheme;
    private int mOrientation = -1;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }

    public Matisse choose(Set<MimeType> types) {
        mTypes = types;
        return this;
    }

    /** The picker shows only the chosen types already. */
    public Matisse showSingleMediaType(boolean single) {
        return this;
    }

    /** The picker offers no capture. */
    public Matisse capture(boolean capture) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    /** A tap picks one item. */
    public Matisse maxSelectable(int max) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        mScale = scale;
        return this;
    }

    public Matisse theme(int theme) {
        mTheme = theme;
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        mEngine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        PickerActivity.sPicker = this;
        mActivity.startActivityForResult(new Intent(mActivity, PickerActivity.class)
                .putExtra(EXTRA_THEME, mTheme).putExtra(EXTRA_ORIENTATION, mOrientation), requestCode);
    }

    public static class PickerActivity extends Activity {
        static Matisse sPicker;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(getIntent().getIntExtra(EXTRA_THEME, 0));
            super.onCreate(savedInstanceState);
            setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, -1));
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            // Each thumbnail is a square whose side is the screen width times the scale, shown one
            // per row, while Matisse scales thumbnails against the cells of its grid.
            int size = (int) (getResources().getDisplayMetrics().widthPixels * sPicker.mScale);
            // Only the video table is queried, so chosen image types would never show, while
            // Matisse lists images and videos of whichever types are chosen.
            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE};
            try (Cursor cursor = getContentResolver().query(videos, columns, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    if (!sPicker.accepts(cursor.getString(1))) {
                        continue;
                    }
                    Uri uri = ContentUris.withAppendedId(videos, cursor.getLong(0));
                    ImageView item = new ImageView(this);
                    list.addView(item, size, size);
                    sPicker.mEngine.loadThumbnail(this, size, item, uri);
                    // A tap returns its item at once, while Matisse lets the user mark items and
                    // confirm them with an apply button.
                    item.setOnClickListener(v -> {
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT,
                                new ArrayList<>(Collections.singletonList(uri))));
                        finish();
                    });
                }
            }
            ScrollView scroll = new ScrollView(this);
            scroll.addView(list);
            setContentView(scroll);
        }
    }

    private boolean accepts(String mimeType) {
        for (MimeType type : mTypes) {
            if (type.mimeType.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
