/*
 * Resolves a short type name, or a MIME string, to a MIME type using a table filled once at class
 * load. The table starts with fixed entries for text, json and mvt. For each MIME type the image
 * writers report, it adds one entry keyed by that type's image type name and one identity entry.
 * Unknown keys return null.
 */
package com.zalberio.midev.service.maptiling.rest.operations;

import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.image.spi.ImageWriters;

import java.util.HashMap;
import java.util.List;

public final class MimeMapping {

    private final static HashMap<String, String> MAPPINGS = new HashMap<String, String>();

    static {
        List<String> supportedMimeTypes = ImageWriters.getSupportedMIMETypes();

        MAPPINGS.put("text", "text/plain");
        MAPPINGS.put("json", "application/json");

        MAPPINGS.put("mvt", "application/vnd.mapbox-vector-tile");

        for (String mime: supportedMimeTypes) {
            MAPPINGS.put(ImageUtilities.getImageType(mime), mime);
            MAPPINGS.put(mime, mime);
        }

        // add special handling for MVT mime.
        MAPPINGS.put("application/vnd.mapbox-vector-tile", "application/vnd.mapbox-vector-tile");
    }

    public static String getMimeForType(String type) {
        return MAPPINGS.get(type);
    }
}
