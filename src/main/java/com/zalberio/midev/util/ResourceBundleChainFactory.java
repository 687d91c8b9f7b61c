package com.zalberio.midev.util;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds resource bundle chains from bundle base names.
 */
public final class ResourceBundleChainFactory {

    private ResourceBundleChainFactory() {

    }

    /**
     * A base name with no bundle behind it is skipped, so the chain holds only existing bundles.
     */
    public static ResourceBundleChain getResourceBundleChain(String... baseNames) {
        List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
        for (String baseName : baseNames) {
            try {
                bundles.add(ResourceBundle.getBundle(baseName));
            } catch (MissingResourceException e) {
                // not deployed with this service
            }
        }
        return new ResourceBundleChain(bundles);
    }
}
