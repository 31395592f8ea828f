// Replacement for the image-editing library: the editor's options.
package com.xinlan.imageeditlibrary.editimage.model;

public class EditConfig {
    private boolean showSticker;

    public void setShowSticker(boolean showSticker) {
        this.showSticker = showSticker;
    }

    public boolean isShowSticker() {
        return showSticker;
    }
}
