/*
 * Lets JSON be written with Jackson's streaming generator from code that does not declare
 * IOException. Every public method forwards one generator call through call, which turns an
 * IOException into an UncheckedIOException with the original as its cause. Nesting must still
 * follow the generator's rules: writeStartObject or writeObjectFieldStart is closed by
 * writeEndObject, and writeArrayFieldStart by writeEndArray, in reverse order of opening. The
 * wrapper never closes the generator; whoever created it does that.
 */
package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Wraps a JsonGenerator so its calls can be made without handling IOException; each failure is
 * rethrown as an UncheckedIOException.
 */
public final class JacksonWriter {

    private final JsonGenerator m_generator;

    public JacksonWriter(JsonGenerator generator) {
        m_generator = generator;
    }

    public void writeStartObject() {
        call(() -> m_generator.writeStartObject());
    }

    public void writeEndObject() {
        call(() -> m_generator.writeEndObject());
    }

    public void writeObjectFieldStart(String name) {
        call(() -> m_generator.writeObjectFieldStart(name));
    }

    public void writeArrayFieldStart(String name) {
        call(() -> m_generator.writeArrayFieldStart(name));
    }

    public void writeEndArray() {
        call(() -> m_generator.writeEndArray());
    }

    public void writeString(String value) {
        call(() -> m_generator.writeString(value));
    }

    public void writeStringField(String name, String value) {
        call(() -> m_generator.writeStringField(name, value));
    }

    public void writeNumberField(String name, int value) {
        call(() -> m_generator.writeNumberField(name, value));
    }

    /**
     * This is the double overload; an int argument resolves to the int overload above instead.
     */
    public void writeNumberField(String name, double value) {
        call(() -> m_generator.writeNumberField(name, value));
    }

    public void writeBooleanField(String name, boolean value) {
        call(() -> m_generator.writeBooleanField(name, value));
    }

    public void writeNullField(String name) {
        call(() -> m_generator.writeNullField(name));
    }

    public void flush() {
        call(() -> m_generator.flush());
    }

    /**
     * Needed because Runnable's run cannot throw the checked IOException that generator calls
     * declare.
     */
    private interface GeneratorCall {
        void run() throws IOException;
    }

    private static void call(GeneratorCall generatorCall) {
        try {
            generatorCall.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
