package com.zalberio.midev.maptiling.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Whether tiles are cached, and the properties handed to the tile cache.
 */
public final class CacheSettings {

    @JsonProperty("enabled")
    private boolean m_enabled;

    @JsonProperty("cacheProperties")
    private Map<String, String> m_cacheProperties;

    public boolean isEnabled() {
        return m_enabled;
    }

    public Map<String, String> getCacheProperties() {
        return m_cacheProperties;
    }
}
