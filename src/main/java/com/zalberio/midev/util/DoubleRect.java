/*
 * Immutable holder of a rectangle's four bounds, built by Jackson through the annotated
 * constructor and read back through plain getters.
 */
package com.zalberio.midev.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A rectangle of double coordinates, read from JSON as {minX, minY, maxX, maxY}.
 */
public final class DoubleRect {

    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;

    /**
     * Values are stored as given: nothing checks that minX is at most maxX or that minY is at most
     * maxY.
     */
    @JsonCreator
    public DoubleRect(@JsonProperty("minX") double minX, @JsonProperty("minY") double minY,
                      @JsonProperty("maxX") double maxX, @JsonProperty("maxY") double maxY) {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public double getMinX() {
        return m_minX;
    }

    public double getMinY() {
        return m_minY;
    }

    public double getMaxX() {
        return m_maxX;
    }

    public double getMaxY() {
        return m_maxY;
    }
}
