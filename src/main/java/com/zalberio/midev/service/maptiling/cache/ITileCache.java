package com.zalberio.midev.service.maptiling.cache;

import com.zalberio.midev.geometry.Envelope;

import java.util.Map;

/**
 * Clear overloads cover everything, a tenant, a map, a level, one tile, or tiles intersecting an
 * envelope; each returns the cache's own success flag.
 */
public interface ITileCache {

    byte[] get(TileKey k);

    void put(TileKey k, byte[] tile);

    boolean clear();

    boolean clear(String tenantID);

    boolean clear(String tenantID, String mapName);

    boolean clear(String tenantID, String mapName, int level);

    boolean clear(String tenantID, String mapName, int level, int row, int column, String mimeType);

    /**
     * clear the cache where the map is intersected with the envelope
     *
     * @param env a envelop clipping spatial query.
     * @return true if the cache is cleared.
     */
    boolean clear(String tenantID, String mapName, Envelope env);

    boolean clear(String tenantID,String mapName, int level, Envelope env);

    /**
     * Set cache properties
     *
     * @param cacheProperties the cache properties from the configuration.
     */
    void setCacheProperties(Map<String, String> cacheProperties);
}
