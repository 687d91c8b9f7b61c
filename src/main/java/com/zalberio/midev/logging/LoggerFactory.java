package com.zalberio.midev.logging;

/**
 * Hands out loggers named after their class, so the level of a package logger governs them.
 */
public final class LoggerFactory {

    private LoggerFactory() {

    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
    }
}
