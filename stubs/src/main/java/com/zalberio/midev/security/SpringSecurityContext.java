/*
 * STAND-IN: sign-in through Spring Security is not part of this service and is not rebuilt. This
 * context is registered beside RSSecurityContext so the holder knows it, and it supplies no tenant.
 */
package com.zalberio.midev.security;

/**
 * Stand-in for the Spring Security context: it authenticates nobody and supplies no tenant.
 */
public final class SpringSecurityContext {
}
