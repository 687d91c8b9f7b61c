package com.zalberio.midev.service.common.rest.output;

import java.io.Serializable;

/**
 * An abstract implement of JSON Header.
 */
public abstract class AbstractJSONHeader implements Serializable {
    /**
     * Set only in the constructor and never reassigned, so each header keeps one type.
     */
    private String m_type;

    /**
     * Constructor of AbstractJSONHeader
     *
     * @param type the JSON type.
     */
    public AbstractJSONHeader(String type) {
        m_type = type;
    }

    /**
     * Get JSON header type
     *
     * @return a JSON header type
     */
    public String getType() {
        return m_type;
    }
}
