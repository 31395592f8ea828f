// Replacement for the Matisse picker library: where a capture from the picker would go; this picker offers no capture.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    /**
     * Both arguments are dropped here; Matisse keeps them for capture.
     */
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
