// Replacement for the Matisse picker library: the media types that a picker shows.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Every constant here is a video type; Matisse's enum also holds image types.
     */
    public static Set<MimeType> ofVideo() {
        return EnumSet.allOf(MimeType.class);
    }
}
