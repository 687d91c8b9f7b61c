package com.zalberio.midev.service.maptiling.rest.v1;

import java.io.Serializable;

/**
 * Immutable bounds in the coordinate units of one SRS. The constructor stores the values as given
 * and does not check that min is at most max. Jackson writes them out through the getters.
 */
public final class SrsBounds implements Serializable {

    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;
    // This flag is true if the above 4 values are calculated for some SRS, false if they are native bounds of a given SRS.
    private final boolean m_isCalculated;

    /**
     * Constructs SRS bounds.
     * @param minX minimum X
     * @param minY minimum Y
     * @param maxX maximum X
     * @param maxY maximum Y
     * @param isCalculated Is true if all 4 values are calculated for some SRS,
     *     false if they are native bounds of a given SRS.
     */
    public SrsBounds(double minX, double minY, double maxX, double maxY, boolean isCalculated) {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
        m_isCalculated = isCalculated;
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

    public boolean isCalculated() {
        return m_isCalculated;
    }
}
