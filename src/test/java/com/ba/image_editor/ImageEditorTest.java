/*
 * Checks the image editor module through ExampleHost: a red 32x24 PNG made by ffmpeg is edited on
 * the editor screen once storage is allowed, and the one callback message is checked for its
 * output path and isImageEdit flag. It also covers a missing path, a partly denied permission
 * request, and picking an image whose content Uri resolves through the host's Media provider.
 */
package com.ba.image_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import example.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final ExampleHost host = new ExampleHost();

    private String image() throws Exception {
        String path = temp.getRoot() + "/in.png";
        ExampleHost.ffmpeg("-f", "lavfi", "-i", "color=red:s=32x24", "-frames:v", "1", path);
        return path;
    }

    /** Edits and saves once the user allows storage; returns the callback's message. */
    private JSONObject edit(String json, String... taps) throws Exception {
        host.open("ImageEditor").call("imageEdit", json);
        // Before the permission answer the page must have started no screen; the editor appears
        // only after Allow.
        assertNull(host.show(host.page));
        host.answer(host.page, true);
        Activity editor = host.show(host.page);
        for (String tap : taps) {
            ExampleHost.tap(editor, tap);
        }
        // Back hands the editor's result to the page and on to the module, which must send exactly
        // one message.
        host.back(editor);
        assertEquals(1, host.messages.size());
        return host.messages.get(0);
    }

    @Test
    public void imageEdit_savesEditToOutputPath() throws Exception {
        String out = temp.getRoot() + "/out.jpg";
        // Taps the button labelled 贴图 and then 保存; a given outputPath must be echoed and
        // isImageEdit set, with data written there.
        JSONObject message = edit("{path:'" + image() + "',outputPath:'" + out + "',isShowSticker:true}", "贴图", "保存");
        assertEquals(out, message.getString("outputPath"));
        assertTrue(message.getBooleanValue("isImageEdit"));
        assertTrue(new File(out).length() > 0);
    }

    @Test
    public void imageEdit_withoutOutputPath_savesToNewFile() throws Exception {
        JSONObject message = edit("{path:'" + image() + "'}", "保存");
        // Without outputPath, isImageEdit is expected false, and the reported file must still hold
        // data.
        assertFalse(message.getBooleanValue("isImageEdit"));
        assertTrue(new File(message.getString("outputPath")).length() > 0);
    }

    @Test
    public void imageEdit_withoutPath_toastsAndNeverCallsBack() throws Exception {
        // Without a path the module is expected to toast and do nothing else: no screen and no
        // message.
        host.open("ImageEditor").call("imageEdit", "{outputPath:'/tmp/x.jpg'}");
        assertEquals("图片路径不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(host.show(host.page));
        assertTrue(host.messages.isEmpty());
    }

    @Test
    public void imageEdit_writeDenied_asksNoMore() throws Exception {
        host.open("ImageEditor").call("imageEdit", "{path:'/tmp/a.png'}");
        // Answers read granted and write denied by hand, granting only read app-wide to match; the
        // module must not ask again or open the editor.
        ShadowActivity.PermissionsRequest request = shadowOf(host.page).getLastRequestedPermission();
        shadowOf(host.page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(host.page).getLastRequestedPermission());
        assertNull(host.show(host.page));
    }

    @Test
    public void selectImage_returnsChosenPath() throws Exception {
        String image = image();
        host.open("ImageEditor").call("selectImage", null);
        host.answer(host.page, true);
        // The chooser starts the system picker, which no app class here handles, so the test
        // answers it with a content Uri from the Media provider; the chooser must turn that Uri
        // back into the file path.
        Activity chooser = host.show(host.page);
        Intent systemPicker = host.next(chooser).intent;
        Intent chosen = new Intent().setData(host.media.add(new File(image), "image/png"));
        shadowOf(chooser).receiveResult(systemPicker, Activity.RESULT_OK, chosen);
        host.back(chooser);
        assertEquals(image, host.messages.get(0).getString("outputPath"));
    }
}
