// Replacement for the image-editing library's editor: shows the image, rotates it, adds a sticker, saves it.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brideria.unvemodule.R;
import com.xinlan.imageeditlibrary.editimage.model.EditConfig;

import java.io.FileOutputStream;
import java.io.IOException;

public class EditImageActivity extends Activity {
    private static final String FILE_PATH = "file_path";
    private static final String EXTRA_OUTPUT = "extra_output";
    private static final String IMAGE_IS_EDIT = "image_is_edit";
    private static final String SHOW_STICKER = "show_sticker";

    private Bitmap mBitmap;
    private ImageView mImage;
    private boolean mEdited;

    public static void start(Activity context, String path, String outputPath, int requestCode, EditConfig config) {
        context.startActivityForResult(new Intent(context, EditImageActivity.class).putExtra(FILE_PATH, path)
                .putExtra(EXTRA_OUTPUT, outputPath).putExtra(SHOW_STICKER, config.isShowSticker()), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(FILE_PATH));
        if (mBitmap == null) {
            Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImage = new ImageView(this);
        mImage.setImageBitmap(mBitmap);
        LinearLayout bar = new LinearLayout(this);
        // The editor offers only a quarter-turn rotation and, when enabled, one fixed sticker
        // pasted at the top-left corner, while the library's editor has its own panels for crop,
        // filters, text, paint and stickers.
        addButton(bar, "旋转", v -> {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            edit(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
        });
        if (getIntent().getBooleanExtra(SHOW_STICKER, false)) {
            addButton(bar, "贴图", v -> {
                Bitmap edited = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(edited).drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sticker), 0, 0, null);
                edit(edited);
            });
        }
        addButton(bar, "保存", v -> save());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mImage, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    private void edit(Bitmap edited) {
        mBitmap = edited;
        mImage.setImageBitmap(edited);
        mEdited = true;
    }

    private void save() {
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output).putExtra(IMAGE_IS_EDIT, mEdited));
        finish();
    }
}
