package com.zalberio.midev.maptiling;

import com.zalberio.midev.util.DoubleRect;

import java.util.Calendar;
import java.util.List;

/**
 * The definition of one named tile map: where its map is, its coordinate system, its levels, its
 * tile size and the output types it serves.
 */
public interface ITileDefinition {

    String getMapName();

    String getMapDescription();

    String getNamedMapLocationPath();

    String getMapSrsName();

    int getMapMinLevel();

    int getMapMaxLevel();

    int getTileWidth();

    int getTileHeight();

    /**
     * @return the bounds the tile grid covers, or null to cover the bounds of the map's SRS
     */
    DoubleRect getMapBounds();

    /**
     * @return the output types served, as short types such as png or as MIME types
     */
    List<String> getSupportedMIMEList();

    /**
     * @return when the map's tiles expire, or null
     */
    Calendar getMapExpirationDate();

    boolean getMapRenderLabels();

    /**
     * @return the fraction of the tile size rendered beyond each side of a tile
     */
    double getMapPadFactor();

    /**
     * @return the background opacity from 0 to 1, or null for opaque
     */
    Double getBackgroundOpacity();

    /**
     * @return the max-age in seconds to send with a tile, or null
     */
    Integer getMaxAge();
}
