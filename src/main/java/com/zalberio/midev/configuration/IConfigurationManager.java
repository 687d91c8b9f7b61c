package com.zalberio.midev.configuration;

/**
 * Keeps the current configuration of a service.
 *
 * @param <T> the configuration type
 */
public interface IConfigurationManager<T> {

    /**
     * @return the current configuration; the same object until it is reloaded
     */
    T getConfig();

    /**
     * Reads the configuration anew.
     */
    void reload();
}
