/*
 * Writes a tile definition's properties as JSON fields through a JacksonWriter that wraps one
 * Jackson generator. write emits the fields into whatever object is already open on the generator
 * and then flushes. writeAsResponseObject opens an outer object and a nested "Response" object,
 * calls write inside them, and closes both. write never starts an object itself, so a caller using
 * it directly must open one first.
 */
package com.zalberio.midev.service.maptiling.rest.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.persistence.json.jackson.JacksonWriter;
import com.zalberio.midev.service.maptiling.rest.operations.MimeMapping;
import com.zalberio.midev.util.DoubleRect;

public final class TileDefinitionWriter {

    private final JacksonWriter m_jacksonWriter;

    /**
     * Package-private, so instances come from TileDefinitionWriterFactory in the same package,
     * which supplies a new generator for each writer.
     */
    TileDefinitionWriter(JsonGenerator jsonGenerator) {
        m_jacksonWriter = new JacksonWriter(jsonGenerator);
    }

    public void write(ITileDefinition tileDefinition) {

        // mapName
        m_jacksonWriter.writeStringField("mapName", tileDefinition.getMapName());

        // description
        m_jacksonWriter.writeStringField("description", tileDefinition.getMapDescription());

        // namedMapLocation
        m_jacksonWriter.writeStringField("namedMapLocation", tileDefinition.getNamedMapLocationPath());

        // coordSys
        m_jacksonWriter.writeStringField("coordSys", tileDefinition.getMapSrsName());

        // minimumLevel
        m_jacksonWriter.writeNumberField("minimumLevel", tileDefinition.getMapMinLevel());

        // maximumLevel
        m_jacksonWriter.writeNumberField("maximumLevel", tileDefinition.getMapMaxLevel());

        // tileWidth
        m_jacksonWriter.writeNumberField("tileWidth", tileDefinition.getTileWidth());

        // tileHeight
        m_jacksonWriter.writeNumberField("tileHeight", tileDefinition.getTileHeight());

        // bounds
        DoubleRect bounds = tileDefinition.getMapBounds();
        // A null bounds leaves the field out entirely, whereas a null expiration date or opacity
        // below is written as an explicit JSON null.
        if (bounds != null) {
            m_jacksonWriter.writeObjectFieldStart("bounds");
            m_jacksonWriter.writeNumberField("maxX", bounds.getMaxX());
            m_jacksonWriter.writeNumberField("maxY", bounds.getMaxY());
            m_jacksonWriter.writeNumberField("minX", bounds.getMinX());
            m_jacksonWriter.writeNumberField("minY", bounds.getMinY());
            m_jacksonWriter.writeEndObject();
        }

        // outputTypes
        m_jacksonWriter.writeArrayFieldStart("outputTypes");
        // Each supported entry is translated through MimeMapping, and entries with no mapping are
        // dropped without error. For example, ["json", "unknown"] gives ["application/json"], and
        // a list with no known entries still writes an empty array.
        for (final String mimeType : tileDefinition.getSupportedMIMEList()) {
            final String mime = MimeMapping.getMimeForType(mimeType);
            if (mime != null) {
                m_jacksonWriter.writeString(mime);
            }
        }
        m_jacksonWriter.writeEndArray();

        // mapExpirationDate
        if (tileDefinition.getMapExpirationDate() != null) {
            // The date is written as the string form of getTime(), not as a number.
            m_jacksonWriter.writeStringField("mapExpirationDate", tileDefinition.getMapExpirationDate().getTime().toString());
        } else {
            m_jacksonWriter.writeNullField("mapExpirationDate");
        }

        // renderLabels
        m_jacksonWriter.writeBooleanField("renderLabels", tileDefinition.getMapRenderLabels());

        // mapPadFactor
        m_jacksonWriter.writeNumberField("mapPadFactor", tileDefinition.getMapPadFactor());

        // backgroundOpacity
        if (tileDefinition.getBackgroundOpacity() != null) {
            // A non-null opacity is unboxed to a double, and a null one becomes an explicit JSON
            // null.
            m_jacksonWriter.writeNumberField("backgroundOpacity", tileDefinition.getBackgroundOpacity().doubleValue());
        } else {
            m_jacksonWriter.writeNullField("backgroundOpacity");
        }

        // Flushed here so the fields reach the output even when write is called on its own.
        m_jacksonWriter.flush();
    }

    /**
     * The result has the shape {"Response": {...fields...}}.
     */
    public void writeAsResponseObject(ITileDefinition tileDefinition) {
        m_jacksonWriter.writeStartObject();
        m_jacksonWriter.writeObjectFieldStart("Response");

        write(tileDefinition);

        // The first call closes "Response" and the second closes the outer object; both are needed
        // to balance the two opens above.
        m_jacksonWriter.writeEndObject();
        m_jacksonWriter.writeEndObject();
        m_jacksonWriter.flush();
    }
}
