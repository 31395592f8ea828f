/*
 * Picks a new JPEG path in the shared Pictures directory, named edit_ plus the current millisecond
 * time, raising that number by one until no file there has the name.
 */
package com.ba.image_editor;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 生成编辑后图片的文件：外部图片目录下带时间戳的新文件
     */
    public static File genEditFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file;
        long time = System.currentTimeMillis();
        do {
            file = new File(dir, "edit_" + time++ + ".jpg");
        } while (file.exists());
        return file;
    }
}
