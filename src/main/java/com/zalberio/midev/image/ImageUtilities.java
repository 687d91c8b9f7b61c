package com.zalberio.midev.image;

/**
 * Helpers for image MIME types.
 */
public final class ImageUtilities {

    private ImageUtilities() {

    }

    /**
     * @param mimeType a MIME type such as image/png
     * @return its short type, such as png: the part after the slash
     */
    public static String getImageType(String mimeType) {
        return mimeType.substring(mimeType.indexOf('/') + 1);
    }
}
