/*
 * Returns one tile's image bytes for the map, level, column, row and output type named in the
 * parameters. The cache is used only when the parameters hold Boolean.TRUE under cache_enabled and
 * a tile cache exists. In that case the tile is first looked up by a key built from those
 * parameters, and a freshly rendered tile is stored back under that key. Otherwise, or on a miss,
 * the service renders the tile. The tile definition is fetched in every case because the response
 * also carries its max age and the map's expiration date.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.maptiling.service.MapTilingService;
import com.zalberio.midev.service.common.rest.CommonMessage;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.TileCacheFactory;
import com.zalberio.midev.service.maptiling.cache.TileKey;
import com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse;
import com.zalberio.midev.service.maptiling.rest.operations.MimeMapping;

import java.util.Properties;

import javax.ws.rs.core.Response;

public final class GetTileOperation extends AbstractMapTilingOperation {

    private static final Logger m_logger = LoggerFactory.getLogger(GetTileOperation.class);

    public static final String REFRESH_CACHE_KEY = "RefreshCache";

    @Override
    protected Object doOperation(MapTilingService service, Properties parameters) throws Exception {
        // Read before validation; if the key is absent the value is null, but validation then
        // throws before the value is used.
        String name = getValue(parameters, "mapName");
        validateParameters(parameters);
        TileKey tileKey = null;
        byte[] cachedTile = null;
        ITileCache tileCache = null;
        boolean cacheEnabled = false;

        // Uses get rather than getProperty, so only a real Boolean object enables caching; the
        // string "true" does not.
        if(Boolean.TRUE.equals(parameters.get("cache_enabled"))) {
            cacheEnabled = true;
        }

        if(cacheEnabled) {
            tileCache = TileCacheFactory.getTileCache();
            if(tileCache != null) {
                // On the cached path, createKey also rejects values below 1 with
                // IllegalArgumentException, which execute reports as a service error. The uncached
                // path does no such range check.
                tileKey = createKey(parameters);
                cachedTile = tileCache.get(tileKey);
                if(m_logger.isDebugEnabled()) {
                    if(cachedTile == null) {
                        m_logger.debug("Tile is not in the cache.");
                    } else {
                        m_logger.debug("Tile is retrieved from cache.");
                    }
                }
            }
        }

        // Fetched even on a cache hit, since the max age and expiration date come from it.
        ITileDefinition tileDefinition = service.getNamedTileDescription(name);

        if(cachedTile == null) {
            // These are re-parsed here because, on a cache miss with caching off, createKey never
            // ran.
            int level = getIntValue(parameters, "level");
            int column = getIntValue(parameters, "x");
            int row = getIntValue(parameters, "y");
            String output = getValue(parameters, "output");

            // Translate the output type to its MIME type when a mapping is known
            if (MimeMapping.getMimeForType(output) != null) { output = MimeMapping.getMimeForType(output); }

            // The output has already been translated where a mapping exists: "json" becomes
            // "application/json", and a name with no mapping is passed on unchanged.
            cachedTile = service.getTile(tileDefinition, level, column, row, output);

            // tileKey is always set whenever tileCache is non-null, because both are assigned in
            // the same branch above.
            if(cacheEnabled && tileCache != null) {
                tileCache.put(tileKey, cachedTile);
            }
        }

        return new GetTileResponse(cachedTile,
                                   tileDefinition.getMaxAge(),
                                   service.getMapExpiringDate(tileDefinition));
    }

    /**
     * Checks the keys in the order mapName, level, x, y, output, and reports only the first one
     * missing, each with NOT_FOUND status.
     */
    private void validateParameters(Properties parameters) {
        if (!parameters.containsKey(AbstractMapTilingOperation.PARAMETER_MAP_NAME[0])) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_MAP_NAME);
        }

        if (!parameters.containsKey(AbstractMapTilingOperation.PARAMETER_LEVEL[0])) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_LEVEL);
        }

        if (!parameters.containsKey(AbstractMapTilingOperation.PARAMETER_COL[0])) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_COL);
        }

        if (!parameters.containsKey(AbstractMapTilingOperation.PARAMETER_ROW[0])) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_ROW);
        }

        if (!parameters.containsKey(AbstractMapTilingOperation.PARAMETER_OUTPUT[0])) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_OUTPUT);
        }
    }

    /**
     * Builds the cache key from the raw parameters, using the untranslated output value. Level,
     * column and row must all be at least 1.
     */
    private static TileKey createKey(final Properties parameters) {
        String name   = parameters.getProperty("mapName");
        String output = parameters.getProperty("output");
        int level  = Integer.parseInt(parameters.getProperty("level"));
        int row    = Integer.parseInt(parameters.getProperty("y"));
        int col    = Integer.parseInt(parameters.getProperty("x"));

        // these values shall be 1-based
        if ((row < 1) || (col < 1) || (level < 1)) {
            // For example, level=3, x=0, y=5 produces the message ending "3|0|5", with the values
            // in level, col, row order.
            throw new IllegalArgumentException("Specified level|col|row cannot be less than 1: " +
                                               level + "|" + col + "|" + row);
        }
        // TileKey takes the row before the column, which is the reverse of the x, y order used
        // elsewhere.
        return new TileKey(name, level, row, col, output);
    }
}
