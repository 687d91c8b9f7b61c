/*
 * Immutable cache key for one tile, made of tenant, map name, level, row, column and MIME type.
 * The tenant is not passed in but read from SecurityContextHolder when the key is built, so the
 * same coordinates built under two tenants give unequal keys.
 */
package com.zalberio.midev.service.maptiling.cache;

import com.zalberio.midev.security.SecurityContextHolder;

import java.io.Serializable;

public final class TileKey implements Serializable{

    private final String m_tenantId;
    private final String m_mapName;
    private final int m_level;
    private final int m_row;
    private final int m_col;
    private final String m_mimetype;

    public TileKey(String mapName, int level, int row, int col, String mimetype) {
    	// Read at construction, so a key must be created while the security context holds the
    	// intended tenant; null is allowed.
    	m_tenantId = SecurityContextHolder.getTenantID();
        m_mapName = mapName;
        m_level = level;
        m_row = row;
        m_col = col;
        m_mimetype = mimetype;
    }

    public final String getMapName() {
        return m_mapName;
    }

    public final int getLevel() {
        return m_level;
    }

    public final int getRow() {
        return m_row;
    }

    public final int getColumn() {
        return m_col;
    }

    public final String getMimeType() {
        return m_mimetype;
    }

    public final String getTenantID() {
        return m_tenantId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileKey tileKey = (TileKey) o;

        if (m_col != tileKey.m_col) return false;
        if (m_level != tileKey.m_level) return false;
        if (m_row != tileKey.m_row) return false;
        // Map name and MIME type must be non-null, because equals and hashCode call methods on
        // them directly.
        if (!m_mimetype.equals(tileKey.m_mimetype)) return false;
        if (!m_mapName.equals(tileKey.m_mapName)) return false;
        // Two null tenants count as equal; one null and one non-null do not.
        if (m_tenantId == null && tileKey.m_tenantId != null || m_tenantId != null && tileKey.m_tenantId == null || m_tenantId != null && !m_tenantId.equals(tileKey.m_tenantId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = m_mapName.hashCode();
        result = 31 * result + m_level;
        result = 31 * result + m_row;
        result = 31 * result + m_col;
        result = 31 * result + m_mimetype.hashCode();
        // A null tenant adds nothing, leaving the hash of the other five fields; equal keys still
        // hash alike.
        if (m_tenantId != null) result = 31 * result + m_tenantId.hashCode();
        return result;
    }
}
