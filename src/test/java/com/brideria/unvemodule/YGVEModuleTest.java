/*
 * Drives YGVEModule through ExampleHost with real ffmpeg: inputs come from lavfi sources in a
 * temporary folder, and outputs are measured from ffmpeg's Duration line. Direct calls run to
 * their last message, where code 100 is progress, 200 success with a path and 500 failure. UI
 * flows go picker, preview screen, action button and back, answering permission prompts on the
 * way.
 */
package com.brideria.unvemodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;

import example.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class YGVEModuleTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final ExampleHost host = new ExampleHost();

    /** A file that ffmpeg makes from lavfi inputs: testsrc for a picture, sine for a sound. */
    private String make(String name, String... inputs) throws Exception {
        // Each input becomes four args, -f lavfi -i and its spec, with the path last: two inputs
        // give nine args.
        String path = temp.getRoot() + "/" + name;
        String[] args = new String[inputs.length * 4 + 1];
        for (int i = 0; i < inputs.length; i++) {
            System.arraycopy(new String[]{"-f", "lavfi", "-i", inputs[i]}, 0, args, i * 4, 4);
        }
        args[args.length - 1] = path;
        ExampleHost.ffmpeg(args);
        return path;
    }

    private static double duration(String path) throws Exception {
        // Reads HH:MM:SS.xx from ffmpeg's log, so 00:00:02.04 gives 2.04 seconds.
        Matcher m = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)").matcher(ExampleHost.ffmpeg("-i", path));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    private JSONObject run(String method, String json) throws Exception {
        // Gives the first last-message whose code is not 100, or null after two minutes.
        host.open("YGVEModule").call(method, json);
        return host.waitForLast();
    }

    /** Opens a picker flow, allows storage, and taps the video in the picker as the user would. */
    private void pick(String method, String video, String json) throws Exception {
        host.open("YGVEModule").call(method, json);
        // The video is added after the call but before the picker queries for it.
        host.media.add(new File(video), "video/mp4");
        // The first screen the page starts asks for storage; allowing it lets the page start the
        // picker, shown next.
        host.answer(host.show(host.page), true);
        Activity picker = host.show(host.page);
        // Tapping the first tappable leaf picks the only video in the Media provider.
        ExampleHost.tap(picker, null);
        host.back(picker);
    }

    /** Taps a preview screen's action button and hands its result back once it has finished. */
    private JSONObject act(Activity screen) throws Exception {
        // The click runs process(), whose job ends on a worker thread; waitFor idles the main
        // looper so the posted finish() can run.
        screen.findViewById(R.id.action).performClick();
        assertTrue(ExampleHost.waitFor(screen::isFinishing));
        host.back(screen);
        // A preview flow sends a single message, so the first is the result.
        return host.messages.get(0);
    }

    @Test
    public void crop_writesClipOfGivenLength() throws Exception {
        String in = make("in.mp4", "testsrc=d=4", "sine=d=4");
        String out = temp.getRoot() + "/clip.mp4";
        // Start 1 and length 2 on a 4-second input should give a 2-second clip, within 0.2 s.
        JSONObject last = run("callNativeVideoCrop", "{sourceFilePath:'" + in + "',outFilePath:'" + out + "',startime:'1',timelength:'2'}");
        assertEquals(200, last.getIntValue("code"));
        assertEquals(out, last.getString("path"));
        assertEquals(2, duration(out), 0.2);
        // The first message must be progress, code 100, with its value sent as a String.
        JSONObject progress = host.messages.get(0);
        assertEquals(100, progress.getIntValue("code"));
        assertTrue(progress.get("progress") instanceof String);
    }

    @Test
    public void compress_writesSmallerFile() throws Exception {
        String in = make("in.mp4", "testsrc=d=3", "sine=d=3");
        String out = temp.getRoot() + "/small.mp4";
        JSONObject last = run("callNativeVideoCompress", "{sourceFilePath:'" + in + "',outFilePath:'" + out + "'}");
        assertEquals(200, last.getIntValue("code"));
        assertTrue(new File(out).length() < new File(in).length());
    }

    @Test
    public void bgMusic_givesVideoTheMusicForItsLength() throws Exception {
        // A 3-second silent video and 1-second music: the music loops and output stops with the
        // video, so it lasts 3 s with AAC audio.
        String in = make("silent.mp4", "testsrc=d=3");
        String music = make("music.mp3", "sine=f=1000:d=1");
        String out = temp.getRoot() + "/music.mp4";
        JSONObject last = run("callNativeVideoBgMusic", "{sourceFilePath:'" + in + "',musicFilePath:'" + music + "',outFilePath:'" + out + "'}");
        assertEquals(200, last.getIntValue("code"));
        assertTrue(ExampleHost.ffmpeg("-i", out).contains("Audio: aac"));
        assertEquals(3, duration(out), 0.2);
    }

    @Test
    public void badInput_fails() throws Exception {
        String in = make("in.mp4", "testsrc=d=1");
        String out = temp.getRoot() + "/out.mp4";
        // Fails on a missing source, on a length of 'x' that seconds() cannot parse, and on a
        // compress call with no outFilePath.
        assertEquals(500, run("callNativeVideoCrop", "{sourceFilePath:'/missing.mp4',outFilePath:'" + out + "',startime:'0',timelength:'1'}").getIntValue("code"));
        assertEquals(500, run("callNativeVideoCrop", "{sourceFilePath:'" + in + "',outFilePath:'" + out + "',startime:'0',timelength:'x'}").getIntValue("code"));
        assertEquals(500, run("callNativeVideoCompress", "{sourceFilePath:'" + in + "'}").getIntValue("code"));
    }

    @Test
    public void cropUI_cropsPickedVideoOnPreviewScreen() throws Exception {
        String out = temp.getRoot() + "/clip.mp4";
        pick("callNativeVideoCropUI", make("in.mp4", "testsrc=d=3"), "{outFilePath:'" + out + "'}");
        // After the pick, the page starts the preview screen; start 1 and length 1 should give a
        // 1-second clip at the given path.
        Activity screen = host.show(host.page);
        ((EditText) screen.findViewById(R.id.start)).setText("1");
        ((EditText) screen.findViewById(R.id.length)).setText("1");
        JSONObject message = act(screen);
        assertEquals(200, message.getIntValue("code"));
        assertEquals(out, message.getString("path"));
        assertEquals(1, duration(out), 0.2);
    }

    @Test
    public void bgMusicUI_addsPickedMusicOnPreviewScreen() throws Exception {
        pick("callNativeVideoBgMusicUI", make("in.mp4", "testsrc=d=2"), "{}");
        Activity screen = host.show(host.page);
        // The action stays off until music is picked.
        assertFalse(screen.findViewById(R.id.action).isEnabled());
        screen.findViewById(R.id.music).performClick();
        // The music button starts the implicit audio picker; answering it with a Media provider
        // Uri lets StorageUtil.getPath resolve a path and turn the action on.
        Intent audioPicker = host.next(screen).intent;
        Uri music = host.media.add(new File(make("music.mp3", "sine=d=2")), "audio/mpeg");
        shadowOf(screen).receiveResult(audioPicker, Activity.RESULT_OK, new Intent().setData(music));
        JSONObject message = act(screen);
        assertEquals(200, message.getIntValue("code"));
        // No outFilePath was given, so the screen's cache default applies.
        assertTrue(message.getString("path").startsWith(screen.getCacheDir() + "/cropVideo_"));
        assertTrue(ExampleHost.ffmpeg("-i", message.getString("path")).contains("Audio:"));
    }

    @Test
    public void compressUI_showsProgressDialogAndCompresses() throws Exception {
        // This flow shows a progress dialog on the page instead of a preview screen; the path
        // '/no/extension' is expected to give way to a cache cropVideo_ .mp4 path.
        pick("callNativeVideoCompressUI", make("in.mp4", "testsrc=d=3"), "{outFilePath:'/no/extension'}");
        JSONObject last = host.waitForLast();
        assertEquals(200, last.getIntValue("code"));
        assertTrue(last.getString("path").matches(host.page.getCacheDir() + "/cropVideo_\\d+\\.mp4"));
        // The dialog is shown from the main thread, which may not have run yet when the result came.
        ExampleHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog text must start with the same trimming string the preview screens show.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(host.page.getString(R.string.trimming)));
    }

    @Test
    public void selectLocalVideo_returnsPickedPath() throws Exception {
        String video = make("in.mp4", "testsrc=d=1");
        pick("callNativeSelectLocalVideo", video, "{}");
        // The message must carry the picked file's own path, resolved through the Media provider.
        assertEquals(video, host.messages.get(0).getString("path"));
    }

    @Test
    public void storageDenied_toastsAndOpensNoPicker() throws Exception {
        host.open("YGVEModule").call("callNativeVideoCropUI", "{}");
        // Denying storage must toast, start no picker and send no message.
        host.answer(host.show(host.page), false);
        assertEquals("没有文件存储权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(host.show(host.page));
        assertTrue(host.messages.isEmpty());
    }

    @Test
    public void recode_movesCaptureIntoCache() throws Exception {
        host.open("YGVEModule").call("callNativeRecodeVideo", "{}");
        // Each round shows the capture screen, taps 录像 then 拍照, and calls again so the next round
        // has a screen; the last extra call's screen is left unshown.
        for (String kind : new String[]{"录像", "拍照"}) {
            Activity capture = host.show(host.page);
            ExampleHost.tap(capture, kind);
            Intent camera = host.next(capture).intent;
            // The camera intent names the output file through EXTRA_OUTPUT; the test writes the
            // label's bytes there as a camera would.
            File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Files.write(taken.toPath(), kind.getBytes());
            shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
            host.back(capture);
            host.call("callNativeRecodeVideo", "{}");
        }
        String video = host.messages.get(0).getString("path");
        String photo = host.messages.get(1).getString("path");
        // The video keeps its bytes as a cache .mp4 and the photo becomes .jpeg, and exactly two
        // files in the cache means both captures were moved, not copied.
        assertTrue(video.matches(host.page.getCacheDir() + "/cropVideo_\\d+\\.mp4"));
        assertTrue(photo.matches(host.page.getCacheDir() + "/cropVideo_\\d+\\.jpeg"));
        assertArrayEquals("录像".getBytes(), Files.readAllBytes(new File(video).toPath()));
        assertEquals(2, host.page.getCacheDir().list().length);
    }

    @Test
    public void videoPlayer_playsUrl() throws Exception {
        host.open("YGVEModule").call("callNativeVideoPlayer", "{}");
        // Without a url nothing is started.
        assertNull(host.show(host.page));
        host.call("callNativeVideoPlayer", "{url:'https://example.com/v.mp4'}");
        VideoView view = host.show(host.page).findViewById(R.id.video_view);
        assertEquals("https://example.com/v.mp4", shadowOf(view).getVideoURIString());
        // START state means start() was called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }
}
