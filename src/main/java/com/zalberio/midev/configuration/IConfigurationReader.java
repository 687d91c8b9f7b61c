package com.zalberio.midev.configuration;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of configuration, such as a file.
 */
public interface IConfigurationReader {

    /**
     * @return a new stream over the configuration; the caller closes it
     */
    InputStream openStream() throws IOException;
}
