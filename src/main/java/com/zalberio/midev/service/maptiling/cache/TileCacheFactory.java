/*
 * Holds a single static ITileCache: getTileCache returns null until setTileCache registers one,
 * and each later set replaces it.
 */
package com.zalberio.midev.service.maptiling.cache;

public final class TileCacheFactory {

    private static ITileCache m_tileCache;

    private TileCacheFactory() {

    }

    public static ITileCache getTileCache() {
        return m_tileCache;
    }

    public static void setTileCache(ITileCache tileCache) {
        m_tileCache = tileCache;
    }
}
