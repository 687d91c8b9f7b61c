package com.zalberio.midev.util;

import java.util.List;
import java.util.ResourceBundle;

/**
 * An ordered list of resource bundles; a key is read from the first bundle that holds it.
 */
public final class ResourceBundleChain {

    private final List<ResourceBundle> m_bundles;

    ResourceBundleChain(List<ResourceBundle> bundles) {
        m_bundles = bundles;
    }

    /**
     * @param key the message key
     * @return the text of the first bundle holding the key, or null when none does
     */
    public String getString(String key) {
        for (ResourceBundle bundle : m_bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return null;
    }
}
