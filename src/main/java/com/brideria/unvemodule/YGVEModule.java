/*
 * Bridges Weex JavaScript calls to native video work: picking, cropping, adding background music,
 * compressing, recording and playing. Every JS method first stores its callback in one shared
 * field, and results are sent through whatever that field holds when they arrive. So the most
 * recent call receives later results, including those of jobs started earlier. Direct operations
 * call the YGVEManager singleton, sending progress with code 100 through invokeAndKeepAlive and
 * then a final code 200 or 500 through invoke. UI operations open Matisse or the capture screen
 * under request code 101, 102, 103, 106 or 107 and finish in onActivityResult. That method routes
 * the chosen file by code to a preview screen, a compression run or straight back to JS.
 */
package com.brideria.unvemodule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lxj.matisse.OtherMatisse;
import com.lxj.xpermission.XPermission;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.brideria.unvemodule.utils.StorageUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

/**
 * 视频模块
 */
public class YGVEModule extends WXModule {

    /**
     * Read at the moment each result arrives, not captured per call, so a second JS call made
     * while a background job runs sends that job's progress and result to the newer callback.
     */
    private JSCallback mJSCallback;

    /**
     * Created lazily by buildDialog and reused afterwards; dismissing it leaves the field set, so
     * a later compression shows the same dialog again.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Intent extra key read in onActivityResult under request code REQUEST_CODE to obtain the
     * finished file path.
     */
    static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    /**
     * Request code 9999 lies outside the 101 to 107 values used by the pickers, so
     * onActivityResult can tell its result apart; being static and not final, it is shared by
     * every instance of the module.
     */
    static int REQUEST_CODE = 9999;

    /**
     * Output path taken from the JS options of the UI entry points and used later in
     * onActivityResult; it survives between calls, so a call without options reuses the previous
     * value.
     */
    private String mOutFilePath;

    /**
     * 跳转视频裁剪界面
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCropUI(JSONObject json, JSCallback jsCallback) {
        // Stored before the Activity check, so even a call that returns early replaces the
        // callback used by any job still running.
        mJSCallback = jsCallback;
        if (json != null){
            // A missing key yields null here, and for request code 101 that null is what the crop
            // preview later receives as its output path.
            mOutFilePath = json.getString("outFilePath");
        }

        // Matisse and the permission prompt need an Activity; with any other context the call ends
        // silently and JS never gets a reply.
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        // The permission prompt is asynchronous; only onGranted opens the picker, whose pick comes
        // back through onActivityResult under request code 101.
        XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                .callback(new XPermission.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // maxSelectable(1) limits the pick to one video, which is why
                        // onActivityResult reads only the first Uri.
                        Matisse.from((Activity) mWXSDKInstance.getContext())
                                .choose(MimeType.ofVideo())//选择视频
                                .showSingleMediaType(true)//单选类型
                                .capture(false)//不拍照录视频
                                .captureStrategy(new CaptureStrategy(true, "com.brideria.picker.video"))
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.8f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())
                                .forResult(101);
                    }

                    @Override
                    public void onDenied() {
                        // On denial only a toast appears; the JS callback is not invoked for this
                        // call.
                        Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                    }
                }).request();

    }


    /**
     * 跳转视频配乐界面
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusicUI(JSONObject json, JSCallback jsCallback) {
        // Same flow as callNativeVideoCropUI except for request code 102, which onActivityResult
        // sends to the background music preview instead of the crop preview.
        mJSCallback = jsCallback;

        if (json != null){
            mOutFilePath = json.getString("outFilePath");
        }

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                .callback(new XPermission.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The only difference from the crop picker is forResult(102), the code
                        // that selects the music preview branch later.
                        Matisse.from((Activity) mWXSDKInstance.getContext())
                                .choose(MimeType.ofVideo())//选择视频
                                .showSingleMediaType(true)//单选类型
                                .capture(false)//不拍照录视频
                                .captureStrategy(new CaptureStrategy(true, "com.brideria.picker.video"))
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.8f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())
                                .forResult(102);


                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }


    /**
     * 添加背景音乐
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusic(JSONObject json, JSCallback jsCallback) {
        // Work runs only when options are given; with json null nothing starts and the callback is
        // never called.
        mJSCallback = jsCallback;
        if (json != null) {
            String sourceFilePath = json.getString("sourceFilePath");
            String outFilePath = json.getString("outFilePath");
            String musicFilePath = json.getString("musicFilePath");

            if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
                return;
            }

            // Progress uses invokeAndKeepAlive so the Weex callback stays usable across repeated
            // reports; the final invoke lets Weex release it.
            YGVEManager.getInstance().handleBackgroundMusic(sourceFilePath, musicFilePath, outFilePath, new YGVECallBack() {
                @Override
                public void onProgress(int percent) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "正在处理...");
                    // Progress is sent as a string, e.g. percent 37 becomes "37", while code stays
                    // the integer 100.
                    jsonObject.put("progress", percent + "");
                    jsonObject.put("code", 100);
                    if (mJSCallback != null) {
                        mJSCallback.invokeAndKeepAlive(jsonObject);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    JSONObject jsonObject = new JSONObject();
                    // When url is empty the object sent has no keys at all, neither code 200 nor
                    // 500.
                    if (!TextUtils.isEmpty(url)) {
                        jsonObject.put("msg", "操作成功");
                        jsonObject.put("path", url);
                        jsonObject.put("code", 200);
                    }
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }

                @Override
                public void onFailure() {
                    // Failure carries no path and no detail, only the fixed message and code 500.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "操作失败");
                    jsonObject.put("code", 500);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 裁剪
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCrop(JSONObject json, JSCallback jsCallback) {
        mJSCallback = jsCallback;
        if (json != null) {
            String sourceFilePath = json.getString("sourceFilePath");
            String outFilePath = json.getString("outFilePath");
            // startime and timelength are forwarded to handleClip unchanged as strings; no parsing
            // or range check happens here.
            String startime = json.getString("startime");
            String timelength = json.getString("timelength");

            if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
                return;
            }

            // Reports progress and results with the same code 100, 200 and 500 scheme as
            // callNativeVideoBgMusic.
            YGVEManager.getInstance().handleClip(sourceFilePath, outFilePath, startime, timelength, new YGVECallBack() {
                @Override
                public void onProgress(int percent) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "正在处理...");
                    jsonObject.put("progress", percent + "");
                    jsonObject.put("code", 100);
                    if (mJSCallback != null) {
                        mJSCallback.invokeAndKeepAlive(jsonObject);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(url)) {
                        jsonObject.put("msg", "操作成功");
                        jsonObject.put("path", url);
                        jsonObject.put("code", 200);
                    }
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }

                @Override
                public void onFailure() {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "操作失败");
                    jsonObject.put("code", 500);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 压缩
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCompress(JSONObject json, JSCallback jsCallback) {
        mJSCallback = jsCallback;
        if (json != null) {
            String sourceFilePath = json.getString("sourceFilePath");
            String outFilePath = json.getString("outFilePath");

            if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
                return;
            }

            // Unlike the compression started from the picker, progress here goes to JS rather than
            // to a native dialog.
            YGVEManager.getInstance().handleCompress(sourceFilePath, outFilePath, new YGVECallBack() {
                @Override
                public void onProgress(int percent) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "正在处理...");
                    jsonObject.put("progress", percent + "");
                    jsonObject.put("code", 100);
                    if (mJSCallback != null) {
                        mJSCallback.invokeAndKeepAlive(jsonObject);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(url)) {
                        jsonObject.put("msg", "操作成功");
                        jsonObject.put("path", url);
                        jsonObject.put("code", 200);
                    }
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }

                @Override
                public void onFailure() {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "操作失败");
                    jsonObject.put("code", 500);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }
            });

        }
    }

    /**
     * 压缩界面跳转
     */
    @JSMethod(uiThread = false)
    public void callNativeVideoCompressUI(JSONObject json, JSCallback jsCallback) {
        // Declared with uiThread = false, unlike the other UI entry points, yet it follows the
        // same permission and picker flow, ending with request code 103.
        mJSCallback = jsCallback;

        if (json != null){
            mOutFilePath = json.getString("outFilePath");
        }

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                .callback(new XPermission.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Result code 103 leads onActivityResult to compress the picked file into
                        // mOutFilePath or a generated cache path.
                        Matisse.from((Activity) mWXSDKInstance.getContext())
                                .choose(MimeType.ofVideo())//选择视频
                                .showSingleMediaType(true)//单选类型
                                .capture(false)//不拍照录视频
                                .captureStrategy(new CaptureStrategy(true, "com.brideria.picker.video"))
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.8f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())
                                .forResult(103);


                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }

    /**
     * 录制视频
     */
    @JSMethod(uiThread = true)
    public void callNativeRecodeVideo(JSONObject json, JSCallback jsCallback) {
        mJSCallback = jsCallback;
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // getIntValue returns 0 for a missing key, so a null json, a missing key and any
        // non-positive value all end at 30 * 1000 = 30000; e.g. -5 becomes 30000 while 15000 stays
        // 15000.
        int recordCaptureDuration = json != null ? json.getIntValue("recordCaptureDuration") : 30 * 1000;

        if (recordCaptureDuration <= 0) {
            recordCaptureDuration = 30 * 1000;
        }
        // No permission request here, unlike the picker methods; the capture screen answers under
        // request code 107.
        OtherMatisse.from((Activity) mWXSDKInstance.getContext())
                .jumpCapture(recordCaptureDuration)//录像的时长
                .isCrop(false)
                .forResult(107);//拍摄的返回码
    }

    /**
     * 视频播放器
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoPlayer(JSONObject json, JSCallback jsCallback) {
        mJSCallback = jsCallback;
        // The player opens only for a non-empty url and any non-null context, no Activity
        // required; the stored callback is never invoked by this path.
        String url = json != null ? json.getString("url") : null;
        if (!TextUtils.isEmpty(url)
                && mWXSDKInstance != null
                && mWXSDKInstance.getContext() != null) {
            VideoPlayerActivity.startAction(mWXSDKInstance.getContext(), url);
        }
    }

    /**
     * 本地选择视频
     */
    @JSMethod(uiThread = true)
    public void callNativeSelectLocalVideo(JSONObject json, JSCallback jsCallback) {
        // Picks one video and, through request code 106, returns its file path to JS directly
        // without any preview screen.
        mJSCallback = jsCallback;

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        XPermission.create(mWXSDKInstance.getContext(), "android.permission-group.STORAGE")
                .callback(new XPermission.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Matisse.from((Activity) mWXSDKInstance.getContext())
                                .choose(MimeType.ofVideo())//选择视频
                                .showSingleMediaType(true)//单选类型
                                .capture(false)//不拍照录视频
                                .captureStrategy(new CaptureStrategy(true, "com.brideria.picker.video"))
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.8f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())
                                .forResult(106);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(mWXSDKInstance.getContext(), "没有文件存储权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is never checked; each branch instead requires data to be non-null, and the
        // Activity check keeps the casts inside valid.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity){
            //视频裁剪
            if (requestCode == 101 && data != null) {
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris != null && !uris.isEmpty()) {
                    // StorageUtil.getPath turns the content Uri into a file path before the
                    // preview screen receives it along with the stored output path.
                    VideoCropPreViewActivity.call((Activity) mWXSDKInstance.getContext(), StorageUtil.getPath(mWXSDKInstance.getContext(), uris.get(0)),mOutFilePath);
                }
            }

            //视频配乐
            if (requestCode == 102 && data != null) {
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris != null && !uris.isEmpty()) {
                    // Same hand-off as the crop branch, but to the background music preview.
                    VideoBackgroundMusicPreViewActivity.call((Activity) mWXSDKInstance.getContext(), StorageUtil.getPath(mWXSDKInstance.getContext(), uris.get(0)),mOutFilePath);
                }
            }

            //视频压缩
            if (requestCode == 103 && data != null) {
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris != null && !uris.isEmpty()) {
                    // The fallback name embeds StorageUtil.getCurrentTimes(), so a value T gives
                    // <cache dir>/cropVideo_T.mp4.
                    String cropFileName = "cropVideo_"+StorageUtil.getCurrentTimes()+".mp4";

                    // The test uses contains, not a suffix check: "/a/b.mp4" and "/a/b.mp4.bak"
                    // are kept, while "" or "/a/b.mov" are replaced, and the generated path then
                    // stays in mOutFilePath for later calls.
                    if (TextUtils.isEmpty(mOutFilePath) || !mOutFilePath.contains(".mp4")){
                        mOutFilePath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + cropFileName;
                    }

                    // Progress here drives a native dialog instead of JS; only the final success
                    // or failure reaches the JS callback.
                    YGVEManager.getInstance().handleCompress(StorageUtil.getPath(mWXSDKInstance.getContext(), uris.get(0)),mOutFilePath, new YGVECallBack() {
                        @Override
                        public void onProgress(final int percent) {
                            ((Activity)(mWXSDKInstance.getContext())).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // buildDialog returns the single shared dialog with its
                                    // message replaced, e.g. percent 42 shows the trimming string
                                    // followed by "42%".
                                    buildDialog(mWXSDKInstance.getContext().getString(R.string.trimming)+percent+"%").show();
                                }
                            });

                        }

                        @Override
                        public void onSuccess(String url) {
                            JSONObject jsonObject = new JSONObject();
                            if (!TextUtils.isEmpty(url)) {
                                jsonObject.put("msg", "操作成功");
                                jsonObject.put("path", url);
                                jsonObject.put("code", 200);
                            }
                            if (mJSCallback != null) {
                                mJSCallback.invoke(jsonObject);
                            }
                            // Dismissed after JS is notified, in both success and failure, so the
                            // dialog never outlives the job's result.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure() {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "操作失败");
                            jsonObject.put("code", 500);
                            if (mJSCallback != null) {
                                mJSCallback.invoke(jsonObject);
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });

                }
            }

            //选择本地视频
            if (requestCode == 106 && data != null) {
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris != null && !uris.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    // If the Uri resolves to an empty path no reply is sent at all; getPath is
                    // called twice with the same Uri.
                    if (!TextUtils.isEmpty(StorageUtil.getPath(mWXSDKInstance.getContext(), uris.get(0)))) {
                        jsonObject.put("msg", "操作成功");
                        jsonObject.put("path", StorageUtil.getPath(mWXSDKInstance.getContext(), uris.get(0)));
                        jsonObject.put("code", 200);
                        if (mJSCallback != null) {
                            mJSCallback.invoke(jsonObject);
                        }
                    }
                }
            }

            //录制视频
            if (requestCode == 107 && data != null) {
                // Both extras are read, and a non-empty video path takes precedence over an image
                // path.
                String imagePath = OtherMatisse.obtainCaptureImageResult(data);
                String videoPath = OtherMatisse.obtainCaptureVideoResult(data);
                //录制的是视频
                if (!TextUtils.isEmpty(videoPath)) {

                    // Copying into the app cache under a fresh name gives JS a path that stays
                    // valid after the capture file is deleted below.
                    String videoOutPath = "cropVideo_"+StorageUtil.getCurrentTimes()+".mp4";
                    videoOutPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + videoOutPath;
                    //1.先把视频从缓存目录复制到 当前app的视频临时目录
                    StorageUtil.copyFile(videoPath, videoOutPath);

                    //2.然后删除之前的缓存目录视频文件
                    StorageUtil.deleteFile(videoPath);

                    //3.将当前 视频文件路径返回给JS端
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "操作成功");
                    jsonObject.put("path", videoOutPath);
                    jsonObject.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                    // Returning here skips both the REQUEST_CODE branch and
                    // super.onActivityResult, which the image branch and every other request code
                    // still reach.
                    return;
                } else if (!TextUtils.isEmpty(imagePath)) {//录制的是图片

                    // Images get a .jpeg name built the same way, keeping the cropVideo_ prefix.
                    String imageOutPath = "cropVideo_"+StorageUtil.getCurrentTimes()+".jpeg";
                    imageOutPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + imageOutPath;
                    //1.先把图片从缓存目录复制到 当前app的视频临时目录
                    StorageUtil.copyFile(imagePath, imageOutPath);

                    //2.然后删除之前的缓存目录图片文件
                    StorageUtil.deleteFile(imagePath);

                    //3.将当前 图片文件路径返回给JS端
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "操作成功");
                    jsonObject.put("path", imageOutPath);
                    jsonObject.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(jsonObject);
                    }
                }
            }
        }

        // This branch does not depend on the Activity check above, so it answers even when the
        // context is not an Activity. Request codes 101 to 107 do not match it and are also passed
        // to super.
        if (requestCode == REQUEST_CODE) {
            // A null intent and a missing extra both lead to the 500 reply below.
            String videoFileOutPath = data != null ? data.getStringExtra(VIDEO_OUT_PATH_KEY) : null;
            // Without a stored callback the result is dropped.
            if (mJSCallback != null) {
                JSONObject jsonObject = new JSONObject();

                if (!TextUtils.isEmpty(videoFileOutPath)) {
                    jsonObject.put("msg", "操作成功");
                    jsonObject.put("path", videoFileOutPath);
                    jsonObject.put("code", 200);
                } else {
                    jsonObject.put("msg", "操作失败");
                    jsonObject.put("code", 500);
                }
                mJSCallback.invoke(jsonObject);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates the dialog once with ProgressDialog.show, which also displays it, then only updates
     * the message; it must run on the UI thread, which its one caller arranges through
     * runOnUiThread.
     */
    private ProgressDialog buildDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mWXSDKInstance.getContext(), "", message);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }


}
