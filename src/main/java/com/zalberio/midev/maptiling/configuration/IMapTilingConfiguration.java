package com.zalberio.midev.maptiling.configuration;

import com.zalberio.midev.maptiling.ITileDefinition;

import java.util.List;

/**
 * The map tiling configuration: the tile cache settings and the named tile maps.
 */
public interface IMapTilingConfiguration {

    /**
     * @return the cache settings; disabled when the configuration gives none
     */
    CacheSettings getCacheSettings();

    /**
     * @return the tile definitions, in the order they are configured
     */
    List<ITileDefinition> getTileDefinitions();
}
