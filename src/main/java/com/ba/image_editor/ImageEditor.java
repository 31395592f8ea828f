/*
 * A uni-app module exposing two JS-callable flows: editing an image at a given path, and picking
 * an image from a gallery screen. Each flow stores the caller's callback and an action flag, then
 * starts an activity for a result. If storage permission is missing, it requests permission
 * instead, and onRequestPermissionsResult resumes the pending flow. onActivityResult turns the
 * returned extras into a JSON object for the stored callback. Only one callback is held at a time,
 * so a later call replaces the callback of any flow still open.
 */
package com.ba.image_editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.model.EditConfig;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ImageEditor extends UniModule {

    UniJSCallback callback;
    String path = "";   //文件路径
    String outputPath = ""; //输出路径
    /**
     * Kept across calls and never reset, so a sticker setting from an earlier call stays in effect
     * when a later call omits isShowSticker.
     */
    EditConfig editConfig = new EditConfig();
    /**
     * Decides which flow resumes after a storage permission grant, because both flows share
     * REQUEST_PERMISSION_STORAGE and the result carries no other way to tell them apart.
     */
    int actionFlag = 0;  //操作标识 0 图片编辑  1 选择图片

    @UniJSMethod(uiThread = true)
    public void imageEdit(JSONObject options, UniJSCallback callback) {
        // Path fields are cleared so values from a previous edit cannot leak into this one.
        actionFlag = 0;
        this.callback = callback;
        path = "";
        outputPath = "";
        if (options != null) {
            if(options.containsKey("isShowSticker")){ //是否显示贴图
                editConfig.setShowSticker(options.getBoolean("isShowSticker"));
            }
            // Without a path the call ends after a toast and the callback is never invoked; the
            // sticker setting above has already been applied.
            if (!options.containsKey("path")) {
                Toast.makeText(mUniSDKInstance.getContext(),"图片路径不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }
            path = options.getString("path");
            if (options.containsKey("outputPath")) {
                outputPath = options.getString("outputPath");
            }
            // An absent or empty outputPath falls back to a generated file from
            // FileUtils.genEditFile.
            if (TextUtils.isEmpty(outputPath)) {
                outputPath = FileUtils.genEditFile().getAbsolutePath();
            }

        } else {
            Toast.makeText(mUniSDKInstance.getContext(),"图片路径不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }

        onEditImage();

    }

    /**
     * 选择图片
     */
    @UniJSMethod(uiThread = true)
    public void selectImage(UniJSCallback callback) {
        actionFlag = 1;
        this.callback = callback;
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // Below API 23, storage permission is granted at install time, so the album opens without
        // a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openAlbumWithPermissionsCheck(activity);
        } else {
            openAlbum(activity);
        }
    }

    private void openAlbumWithPermissionsCheck(Activity activity) {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The flow stops here and resumes in onRequestPermissionsResult, which sees actionFlag
            // 1 and opens the album.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_STORAGE);
            return;
        }
        openAlbum(activity);
    }

    private void openAlbum(Activity activity) {
        Intent intent = new Intent(activity, SelectPictureActivity.class);
        activity.startActivityForResult(intent, ACTION_REQUEST_SELECT_IMAGE);
    }

    /**
     * The permission request code is shared by both flows; ACTION_REQUEST_EDITIMAGE and
     * ACTION_REQUEST_SELECT_IMAGE let onActivityResult tell the two activity results apart.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 2;
    public static final int ACTION_REQUEST_EDITIMAGE = 1;
    public static final int ACTION_REQUEST_SELECT_IMAGE = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities are dropped, so the JS side gets no callback at all in
        // that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ACTION_REQUEST_EDITIMAGE:  //图片编辑返回
                if (callback != null) {
                    // This local shadows the field; the reported path is whatever the editor
                    // activity put in "extra_output", not necessarily the requested outputPath.
                    String outputPath = data.getStringExtra("extra_output");
                    boolean isImageEdit=data.getBooleanExtra("image_is_edit",false);

                    JSONObject jsob = new JSONObject();
                    jsob.put("outputPath",outputPath);
                    jsob.put("isImageEdit",isImageEdit);

                    callback.invoke(jsob);
                }
                break;

            case ACTION_REQUEST_SELECT_IMAGE:  //选择图片返回
                if (callback != null) {
                    String imgPath = data.getStringExtra("imgPath");

                    JSONObject jsob = new JSONObject();
                    // The picked path is reported under the same "outputPath" key as edit results,
                    // so callers read one key for both flows.
                    jsob.put("outputPath",imgPath);

                    callback.invoke(jsob);
                }
                break;
            default:
                break;
        }
    }

    private void onEditImage() {
        // Editing needs both read and write permission; if either is missing, both are requested
        // and the flow resumes with actionFlag 0.
        if(ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                 && ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            EditImageActivity.start((Activity) mUniSDKInstance.getContext(), path, outputPath, ACTION_REQUEST_EDITIMAGE, editConfig);
        }else {
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE)//代表是访问SD卡文件
        {
            // Every requested permission must be granted; editing asks for both read and write.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // For example, grantResults {GRANTED, DENIED} yields false, so nothing is launched and
            // the callback stays uninvoked; an empty array, as when the request is interrupted,
            // also yields false.
            if (granted) {
                if(actionFlag == 0){
                    onEditImage();
                }else if(actionFlag == 1){
                    openAlbum((Activity) mUniSDKInstance.getContext());
                }
            }
        }
    }
}
