package com.zalberio.midev.configuration;

/**
 * Reads the configuration through its factory on first use and again on each reload.
 *
 * @param <T> the configuration type
 */
public final class ConfigurationManager<T> implements IConfigurationManager<T> {

    private final IConfigurationFactory<T> m_factory;
    private final IConfigurationReader m_reader;
    private T m_config;

    public ConfigurationManager(IConfigurationFactory<T> factory, IConfigurationReader reader) {
        m_factory = factory;
        m_reader = reader;
    }

    @Override
    public synchronized T getConfig() {
        if (m_config == null) {
            reload();
        }
        return m_config;
    }

    @Override
    public synchronized void reload() {
        m_config = m_factory.create(m_reader);
    }
}
