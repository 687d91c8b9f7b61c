/*
 * Parses the map tiling JSON into read-only configuration objects. read opens the reader's stream,
 * lets the shared ObjectMapper fill a MapTilingConfiguration through the @JsonProperty fields, and
 * closes the stream whether parsing succeeds or fails. Each field starts at its initializer or its
 * Java default, so a key left out of the JSON keeps that value. The nested types expose what was
 * parsed only through the IMapTilingConfiguration and ITileDefinition getters, and they have no
 * setters.
 */
package com.zalberio.midev.maptiling.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.configuration.IConfigurationReader;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Reads the map tiling configuration from JSON:
 * {"cacheSettings": {"enabled": ..., "cacheProperties": {...}}, "tileDefinitions": [...]}.
 * A tile definition uses the field names that the description of a map is written with.
 */
public final class MapTilingConfigurationReader {

    /**
     * Only the static read method is used, so no instance is ever made.
     */
    private MapTilingConfigurationReader() {

    }

    /**
     * Each call opens a fresh stream, so a reload sees the file as it is now. An IOException from
     * opening, parsing or closing the stream is rethrown as an UncheckedIOException, so callers
     * need not declare it.
     */
    public static IMapTilingConfiguration read(IConfigurationReader reader) {
        try (InputStream in = reader.openStream()) {
            return ObjectMapperFactory.defaultInstance().readValue(in, MapTilingConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class MapTilingConfiguration implements IMapTilingConfiguration {

        /**
         * Starts as a new CacheSettings, whose enabled flag defaults to false, so a file with no
         * cacheSettings key gives caching disabled rather than null.
         */
        @JsonProperty("cacheSettings")
        private CacheSettings m_cacheSettings = new CacheSettings();

        /**
         * Starts empty, so a file with no tileDefinitions key gives no maps instead of null.
         */
        @JsonProperty("tileDefinitions")
        private List<TileDefinition> m_tileDefinitions = new ArrayList<TileDefinition>();

        @Override
        public CacheSettings getCacheSettings() {
            return m_cacheSettings;
        }

        @Override
        public List<ITileDefinition> getTileDefinitions() {
            // The caller gets an unmodifiable view of the parsed list, so it can read the
            // definitions but cannot add or remove any.
            return Collections.unmodifiableList(m_tileDefinitions);
        }
    }

    private static final class TileDefinition implements ITileDefinition {

        @JsonProperty("mapName")
        private String m_mapName;

        @JsonProperty("description")
        private String m_description;

        @JsonProperty("namedMapLocation")
        private String m_namedMapLocation;

        @JsonProperty("coordSys")
        private String m_coordSys;

        /**
         * The levels, tile width and tile height are primitives, so any of them missing from the
         * JSON stays 0.
         */
        @JsonProperty("minimumLevel")
        private int m_minimumLevel;

        @JsonProperty("maximumLevel")
        private int m_maximumLevel;

        @JsonProperty("tileWidth")
        private int m_tileWidth;

        @JsonProperty("tileHeight")
        private int m_tileHeight;

        /**
         * Left null when absent, which tells the tiling code to cover the bounds of the coordSys
         * SRS instead.
         */
        @JsonProperty("bounds")
        private DoubleRect m_bounds;

        /**
         * The entries may be short types such as png or full MIME types, and the list is returned
         * exactly as parsed.
         */
        @JsonProperty("outputTypes")
        private List<String> m_outputTypes;

        @JsonProperty("mapExpirationDate")
        private Calendar m_mapExpirationDate;

        @JsonProperty("renderLabels")
        private boolean m_renderLabels;

        /**
         * When absent this is 0, which means no padding around a tile.
         */
        @JsonProperty("mapPadFactor")
        private double m_mapPadFactor;

        /**
         * Boxed, so a missing opacity or maxAge stays null, meaning an opaque background and no
         * max-age, rather than 0.
         */
        @JsonProperty("backgroundOpacity")
        private Double m_backgroundOpacity;

        @JsonProperty("maxAge")
        private Integer m_maxAge;

        @Override
        public String getMapName() {
            return m_mapName;
        }

        @Override
        public String getMapDescription() {
            return m_description;
        }

        @Override
        public String getNamedMapLocationPath() {
            return m_namedMapLocation;
        }

        @Override
        public String getMapSrsName() {
            return m_coordSys;
        }

        @Override
        public int getMapMinLevel() {
            return m_minimumLevel;
        }

        @Override
        public int getMapMaxLevel() {
            return m_maximumLevel;
        }

        @Override
        public int getTileWidth() {
            return m_tileWidth;
        }

        @Override
        public int getTileHeight() {
            return m_tileHeight;
        }

        @Override
        public DoubleRect getMapBounds() {
            return m_bounds;
        }

        @Override
        public List<String> getSupportedMIMEList() {
            return m_outputTypes;
        }

        @Override
        public Calendar getMapExpirationDate() {
            return m_mapExpirationDate;
        }

        @Override
        public boolean getMapRenderLabels() {
            return m_renderLabels;
        }

        @Override
        public double getMapPadFactor() {
            return m_mapPadFactor;
        }

        @Override
        public Double getBackgroundOpacity() {
            return m_backgroundOpacity;
        }

        @Override
        public Integer getMaxAge() {
            return m_maxAge;
        }
    }
}
