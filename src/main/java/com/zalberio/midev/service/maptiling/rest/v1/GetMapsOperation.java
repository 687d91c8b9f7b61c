/*
 * Lists the service's named maps wrapped in a GetMapsOperationResponse; it never reads the
 * parameters, so it needs none.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.zalberio.midev.maptiling.service.MapTilingService;
import com.zalberio.midev.service.maptiling.rest.operations.GetMapsOperationResponse;

import java.util.Collection;
import java.util.Properties;

public final class GetMapsOperation extends AbstractMapTilingOperation {

    @Override
    protected Object doOperation(MapTilingService service, Properties props) throws Exception {
        Collection<String> maps = service.getNamedMaps();
        return new GetMapsOperationResponse(maps);
    }
}
