package com.zalberio.midev.image.spi;

import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The image writers available to the service.
 */
public final class ImageWriters {

    private ImageWriters() {

    }

    /**
     * @return the MIME types that javax.imageio has a writer for
     */
    public static List<String> getSupportedMIMETypes() {
        return Arrays.asList(ImageIO.getWriterMIMETypes());
    }
}
