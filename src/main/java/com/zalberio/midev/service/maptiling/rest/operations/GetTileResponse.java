/*
 * Serializable holder for one tile's image bytes, the max age and the map expiration date returned
 * with it. The array is stored and returned without copying. Both other values are boxed, so they
 * can carry null.
 */
package com.zalberio.midev.service.maptiling.rest.operations;

import java.io.Serializable;

public final class GetTileResponse implements Serializable {

    private final byte[] m_image;

    private final Integer m_maxAge;

    private final Long m_mapExpirationdate;

    public GetTileResponse(byte[] image, Integer maxAge, Long mapExpirationDate) {
        m_image  = image;
        m_maxAge = maxAge;
        m_mapExpirationdate = mapExpirationDate;
    }

    public byte[] getImage() {
        return m_image;
    }

    public Integer getMaxAge() {
        return m_maxAge;
    }

    public Long getMapExpirationDate() {
        return m_mapExpirationdate;
    }

}
