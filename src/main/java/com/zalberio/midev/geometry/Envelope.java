package com.zalberio.midev.geometry;

/**
 * An axis aligned box given by its lower left and upper right corners.
 */
public final class Envelope {

    private final double m_llx;
    private final double m_lly;
    private final double m_urx;
    private final double m_ury;

    public Envelope(double llx, double lly, double urx, double ury) {
        m_llx = llx;
        m_lly = lly;
        m_urx = urx;
        m_ury = ury;
    }

    public double getLLX() {
        return m_llx;
    }

    public double getLLY() {
        return m_lly;
    }

    public double getURX() {
        return m_urx;
    }

    public double getURY() {
        return m_ury;
    }
}
