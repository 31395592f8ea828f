/*
 * Runs the bundled ffmpeg executable on a new thread per job to clip, compress or add music, and
 * reports to a YGVECallBack from that thread. Progress comes from ffmpeg's -progress lines on
 * stdout, as a percent of a given length or of the first Duration line in the log; success needs
 * exit code 0 and an output file that exists. The singleton holds only compiled patterns, so jobs
 * can run at the same time.
 */
package com.brideria.unvemodule;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频处理：用 ffmpeg 程序在后台线程裁剪、压缩、配乐
 */
public class YGVEManager {

    private static final YGVEManager INSTANCE = new YGVEManager();

    private static final Pattern DURATION = Pattern.compile("Duration: ([\\d:.]+)");

    private static final Pattern OUT_TIME = Pattern.compile("out_time_us=(\\d+)");

    public static YGVEManager getInstance() {
        return INSTANCE;
    }

    public void handleClip(String src, String out, String startime, String timelength, YGVECallBack callBack) {
        // -ss before -i seeks the input before decoding; the -t length also serves as the progress
        // total.
        run(callBack, out, timelength, "-ss", startime, "-i", src, "-t", timelength, out);
    }

    public void handleCompress(String src, String out, YGVECallBack callBack) {
        // The width is halved and kept even, so 1280 gives trunc(320)*2 = 640, and -2 keeps the
        // aspect ratio with an even height.
        run(callBack, out, null, "-i", src, "-vf", "scale=trunc(iw/4)*2:-2", "-c:v", "mpeg4", "-q:v", "8",
                "-c:a", "aac", "-b:a", "64k", out);
    }

    public void handleBackgroundMusic(String src, String music, String out, YGVECallBack callBack) {
        // -stream_loop -1 repeats the music without end and -shortest stops output with the video;
        // video is copied, not re-encoded.
        run(callBack, out, null, "-i", src, "-stream_loop", "-1", "-i", music, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-shortest", out);
    }

    /**
     * Runs ffmpeg with args off the calling thread. Progress is the output time over length, or over
     * the first input's duration when length is null.
     */
    private void run(final YGVECallBack callBack, final String out, final String length, final String... args) {
        new Thread(() -> {
            boolean ok;
            try {
                List<String> command = new ArrayList<>(Arrays.asList(Loader.load(ffmpeg.class),
                        "-y", "-hide_banner", "-nostats", "-progress", "pipe:1"));
                command.addAll(Arrays.asList(args));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // With a length the total is known at once; otherwise it stays 0 until a Duration
                // line appears.
                double total = length != null ? seconds(length) : 0;
                int percent = -1;
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher duration = DURATION.matcher(line);
                    Matcher time = OUT_TIME.matcher(line);
                    // Once total is set, later Duration lines are skipped, so in the music job the
                    // music's duration never replaces the video's.
                    if (total <= 0 && duration.find()) {
                        total = seconds(duration.group(1));
                    } else if (total > 0 && time.find()) {
                        // out_time_us is in microseconds, and dividing by 1e4 gives hundredths of
                        // a second, so over total seconds it is a percent: 1500000 us over 3 s
                        // gives 50, capped at 100.
                        int now = (int) Math.min(100, Long.parseLong(time.group(1)) / 1e4 / total);
                        // Only a changed percent is reported.
                        if (now != percent) {
                            callBack.onProgress(percent = now);
                        }
                    }
                }
                // Also checking the file means a zero exit that wrote nothing still fails.
                ok = process.waitFor() == 0 && new File(out).isFile();
            } catch (Exception e) {
                // Any exception, such as a length string that seconds() cannot parse, ends in
                // onFailure.
                ok = false;
            }
            if (ok) {
                callBack.onSuccess(out);
            } else {
                callBack.onFailure();
            }
        }).start();
    }

    /**
     * ffmpeg's time ("12.5" or "00:01:02.5") in seconds.
     */
    private static double seconds(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            // Each colon shifts the sum by 60: "00:01:02.5" gives 0, then 1, then 62.5 seconds; a
            // plain "12.5" is one part.
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }
}
