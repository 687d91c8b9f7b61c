package com.zalberio.midev.configuration;

/**
 * Builds a configuration object from what a reader supplies.
 *
 * @param <T> the configuration type
 */
public interface IConfigurationFactory<T> {

    T create(IConfigurationReader reader);
}
