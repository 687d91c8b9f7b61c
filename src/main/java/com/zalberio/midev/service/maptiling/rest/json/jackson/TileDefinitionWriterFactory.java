/*
 * Static factory that builds a TileDefinitionWriter over either a character Writer or a byte
 * OutputStream, creating one new generator per call from a shared JsonFactory. The checked
 * IOException from generator creation is rethrown wrapped in an unchecked RuntimeException.
 */
package com.zalberio.midev.service.maptiling.rest.json.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class TileDefinitionWriterFactory {

    /**
     * Private, so the class is used only through its static methods.
     */
    private TileDefinitionWriterFactory() {

    }

    /**
     * A single factory serves every call, while each writer gets its own generator and must not be
     * shared across outputs.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    public static TileDefinitionWriter createWriter(Writer writer) {
        try {
            JsonGenerator jsonGenerator = JSON_FACTORY.createGenerator(writer);
            return new TileDefinitionWriter(jsonGenerator);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public static TileDefinitionWriter createWriter(OutputStream outputStream) {
        try {
            JsonGenerator jsonGenerator = JSON_FACTORY.createGenerator(outputStream);
            return new TileDefinitionWriter(jsonGenerator);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }
}
