/*
 * Contract for the map-tiling entry point. The read operations take a Properties bag of request
 * values and return the map list, a tile definition or a tile. The clearTile overloads drop cached
 * tiles, each added argument narrowing the scope from a whole tenant down to one tile at a given
 * level, row, column and MIME type.
 */
package com.zalberio.midev.service.maptiling;

import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.service.maptiling.rest.operations.GetMapsOperationResponse;
import com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse;
import com.zalberio.midev.service.maptiling.rest.v1.SrsBounds;

import java.util.Properties;

public interface IMapTilingServiceProxy {

    GetMapsOperationResponse getMaps(Properties properties);

    ITileDefinition getDescription(Properties properties);

    GetTileResponse getTile(Properties properties);

    boolean isCacheEnabled();

    boolean clearTile(String tenantID);

    boolean clearTile(String tenantID, String mapName);

    boolean clearTile(String tenantID, String mapName, int level);

   boolean clearTile(String tenantID, String mapName, int level, int row, int column, String mimeType);

   /**
    * Retrieve the extent of the given SRS.
    *
    * @param srsName the SRS name
    * @return the bounds of the SRS
    */
   SrsBounds getSrsBounds(String srsName);
}
