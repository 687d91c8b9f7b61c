package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the one ObjectMapper shared by the service; a configured mapper is safe across threads.
 */
public final class ObjectMapperFactory {

    private static final ObjectMapper DEFAULT_INSTANCE = new ObjectMapper();

    private ObjectMapperFactory() {

    }

    public static ObjectMapper defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
