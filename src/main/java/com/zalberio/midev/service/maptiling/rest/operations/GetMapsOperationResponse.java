/*
 * Result of the get-maps operation; it stores the collection reference as given and returns that
 * same reference.
 */
package com.zalberio.midev.service.maptiling.rest.operations;

import java.util.Collection;

public final class GetMapsOperationResponse extends AbstractMapTilingResponse {

    private Collection<String> m_maps;

    public GetMapsOperationResponse(Collection<String> maps) {
        m_maps = maps;
    }

    public Collection<String> getMaps() {
        return m_maps;
    }

}
