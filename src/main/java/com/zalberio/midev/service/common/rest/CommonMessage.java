package com.zalberio.midev.service.common.rest;

/**
 * Error codes used by the REST exceptions.
 */
public final class CommonMessage {
    /**
     * These hold codes only; the readable text travels separately as the RESTException message.
     */
    public static String SERVICE_ERROR = "E044001";
    public static String INVALID_PARAMETER = "E042001";
    public static String MISSING_PARAMETER = "E042002";

    /**
     * When the cache is enabled but the configuration is not found
     */
    public static String CACHE_CONFIG_NOT_SPECIFIED = "E041001";
}
