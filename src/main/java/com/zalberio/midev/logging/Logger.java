package com.zalberio.midev.logging;

import java.util.logging.Level;

/**
 * A thin wrapper over a java.util.logging logger; debug messages are logged at FINE. Records name
 * the logger as their source, not this wrapper.
 */
public final class Logger {

    private final java.util.logging.Logger m_logger;

    Logger(java.util.logging.Logger logger) {
        m_logger = logger;
    }

    public boolean isDebugEnabled() {
        return m_logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        m_logger.logp(Level.FINE, m_logger.getName(), null, message);
    }

    public void info(String message) {
        m_logger.logp(Level.INFO, m_logger.getName(), null, message);
    }
}
