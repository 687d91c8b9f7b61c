package com.zalberio.midev.admin;

import com.zalberio.midev.configuration.IConfigurationReader;

/**
 * A service whose configuration can be reloaded while it runs.
 */
public interface IAdministration {

    /**
     * Asks the service to read its configuration anew before its next use.
     *
     * @param readers the readers of the changed configuration
     */
    void requireInitialization(Iterable<IConfigurationReader> readers);
}
