package com.zalberio.midev.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.jmx.export.annotation.ManagedAttribute;

/**
 * Reads and sets the java.util.logging level of the com.zalberio.midev loggers. Subclasses name the
 * managed resource.
 */
public class LoggingMBean {

    /**
     * Held here so the configured level is not lost when the logger is garbage collected.
     */
    private static final Logger LOGGER = Logger.getLogger("com.zalberio.midev");

    @ManagedAttribute(description = "The logging level, such as INFO or FINE")
    public String getLevel() {
        Level level = LOGGER.getLevel();
        return level == null ? null : level.getName();
    }

    @ManagedAttribute(description = "The logging level, such as INFO or FINE")
    public void setLevel(String level) {
        LOGGER.setLevel(Level.parse(level));
    }
}
