/*
 * STAND-IN: the mapping engine that draws named maps is not part of this service and is not
 * rebuilt. This class lets the tiling code run end to end: a raster tile shows a frame and, with
 * labels on, the map location and the envelope's corners; a vector tile holds one layer named after
 * the map with one point feature whose "envelope" property holds the envelope.
 */
package com.zalberio.midev.mapping;

import com.zalberio.midev.geometry.Envelope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the renderer of named maps.
 */
public final class NamedMapRenderer {

    private static final int EXTENT = 4096;

    private NamedMapRenderer() {

    }

    /**
     * Draws the envelope of a named map onto the graphics of an image of the given size.
     */
    public static void render(Graphics2D graphics, int width, int height, String namedMapLocation,
                              Envelope envelope, boolean renderLabels) {
        graphics.setColor(Color.DARK_GRAY);
        graphics.drawRect(0, 0, width - 1, height - 1);
        if (renderLabels) {
            int x = width / 4;
            int y = height / 2;
            graphics.drawString(namedMapLocation, x, y - 14);
            graphics.drawString("UL " + envelope.getLLX() + ", " + envelope.getURY(), x, y);
            graphics.drawString("LR " + envelope.getURX() + ", " + envelope.getLLY(), x, y + 14);
        }
    }

    /**
     * @return a Mapbox vector tile (protocol buffers) with one layer named after the map and one
     *     point feature at the tile's centre whose "envelope" property is "llx,lly,urx,ury"
     */
    public static byte[] renderVectorTile(String mapName, Envelope envelope) {
        ByteArrayOutputStream feature = new ByteArrayOutputStream();
        writeVarintField(feature, 1, 1);                                   // id
        writeBytesField(feature, 2, packed(0, 0));                         // tags: key 0 = value 0
        writeVarintField(feature, 3, 1);                                   // type POINT
        int centre = (EXTENT / 2) << 1;                                    // zigzag encoded
        writeBytesField(feature, 4, packed(9, centre, centre));            // MoveTo, count 1

        ByteArrayOutputStream value = new ByteArrayOutputStream();
        writeBytesField(value, 1, utf8(envelope.getLLX() + "," + envelope.getLLY() + ","
                                       + envelope.getURX() + "," + envelope.getURY()));

        ByteArrayOutputStream layer = new ByteArrayOutputStream();
        writeBytesField(layer, 1, utf8(mapName));
        writeBytesField(layer, 2, feature.toByteArray());
        writeBytesField(layer, 3, utf8("envelope"));
        writeBytesField(layer, 4, value.toByteArray());
        writeVarintField(layer, 5, EXTENT);
        writeVarintField(layer, 15, 2);                                    // version

        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        writeBytesField(tile, 3, layer.toByteArray());
        return tile.toByteArray();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] packed(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : values) {
            writeVarint(out, v);
        }
        return out.toByteArray();
    }

    private static void writeVarintField(ByteArrayOutputStream out, int field, int value) {
        writeVarint(out, field << 3);
        writeVarint(out, value);
    }

    private static void writeBytesField(ByteArrayOutputStream out, int field, byte[] bytes) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
