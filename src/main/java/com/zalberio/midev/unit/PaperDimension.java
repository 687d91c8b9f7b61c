package com.zalberio.midev.unit;

import java.util.Objects;

/**
 * A width and height in pixels. Equal dimensions are equal keys, so images of one size share a pool.
 */
public final class PaperDimension {

    private final int m_width;
    private final int m_height;

    public PaperDimension(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaperDimension that = (PaperDimension) o;
        return m_width == that.m_width && m_height == that.m_height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_width, m_height);
    }
}
