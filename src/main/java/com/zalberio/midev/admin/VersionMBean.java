package com.zalberio.midev.admin;

import org.springframework.jmx.export.annotation.ManagedAttribute;

/**
 * Reports the Implementation-Version of the jar the managed bean is loaded from. Subclasses name
 * the managed resource.
 */
public class VersionMBean {

    @ManagedAttribute(description = "The version of the service")
    public String getVersion() {
        return getClass().getPackage().getImplementationVersion();
    }
}
