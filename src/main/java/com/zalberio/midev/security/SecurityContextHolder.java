package com.zalberio.midev.security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered security contexts and the tenant of the current thread.
 */
public final class SecurityContextHolder {

    private static final List<Object> SECURITY_CONTEXTS = new CopyOnWriteArrayList<Object>();

    private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<String>();

    private SecurityContextHolder() {

    }

    public static List<Object> getSecurityContexts() {
        return SECURITY_CONTEXTS;
    }

    /**
     * @return the registered context of the given class, or null when none is registered
     */
    public static <T> T getSecurityContext(Class<T> contextClass) {
        for (Object context : SECURITY_CONTEXTS) {
            if (contextClass.isInstance(context)) {
                return contextClass.cast(context);
            }
        }
        return null;
    }

    /**
     * @return the tenant of the current thread, or null when the caller has none
     */
    public static String getTenantID() {
        return TENANT_ID.get();
    }

    public static void setTenantID(String tenantID) {
        TENANT_ID.set(tenantID);
    }
}
