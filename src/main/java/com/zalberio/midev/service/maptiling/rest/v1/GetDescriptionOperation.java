/*
 * Returns the tile definition the service reports for the map named by the mapName parameter. The
 * key is checked first, and a missing key raises a MapTilingException with NOT_FOUND status and
 * the parameter name as its message argument.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.maptiling.service.MapTilingService;
import com.zalberio.midev.service.common.rest.CommonMessage;

import java.util.Properties;

import javax.ws.rs.core.Response;

public final class GetDescriptionOperation extends AbstractMapTilingOperation {

    @Override
    protected ITileDefinition doOperation(MapTilingService service, Properties parameters) throws Exception {
        validateParameters(parameters);

        String name = parameters.getProperty("mapName");
        return service.getNamedTileDescription(name);
    }

    private void validateParameters(Properties parameters) {
        // Tests only that the key is present, so a key with an empty value passes and reaches the
        // service.
        if (!parameters.containsKey("mapName")) {
            throw new MapTilingException(Response.Status.NOT_FOUND, CommonMessage.MISSING_PARAMETER, PARAMETER_MAP_NAME);
        }
    }
}
