package com.zalberio.midev.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.core.SecurityContext;

/**
 * Takes the tenant of a REST request from its security context or its Authorization header.
 */
public final class RSSecurityContext {

    private static final String BASIC_PREFIX = "Basic ";

    /**
     * Sets the current thread's tenant: the authenticated user's name, else the user name of a
     * Basic Authorization header, else null. It runs for every request, so no tenant is left over
     * from an earlier request on the same thread.
     *
     * @param authorization the Authorization header, or null
     * @param securityContext the request's security context, or null
     */
    public void setCredential(String authorization, SecurityContext securityContext) {
        String tenantID = null;
        if (securityContext != null && securityContext.getUserPrincipal() != null) {
            tenantID = securityContext.getUserPrincipal().getName();
        } else if (authorization != null && authorization.regionMatches(true, 0, BASIC_PREFIX, 0, BASIC_PREFIX.length())) {
            // user:password, Base64 encoded
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC_PREFIX.length()).trim()),
                                            StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            tenantID = colon < 0 ? credentials : credentials.substring(0, colon);
        }
        SecurityContextHolder.setTenantID(tenantID);
    }
}
