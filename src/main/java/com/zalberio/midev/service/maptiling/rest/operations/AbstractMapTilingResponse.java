/*
 * Base for map tiling JSON responses; every subclass passes the header name "MapTilingResponse" to
 * AbstractJSONHeader.
 */
package com.zalberio.midev.service.maptiling.rest.operations;

import com.zalberio.midev.service.common.rest.output.AbstractJSONHeader;

public abstract class AbstractMapTilingResponse extends AbstractJSONHeader {

    public AbstractMapTilingResponse() {
        super("MapTilingResponse");
    }

}
