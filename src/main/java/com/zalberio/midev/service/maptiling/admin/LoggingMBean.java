/*
 * Registers the inherited logging managed bean with Spring JMX under a MapTiling Service object
 * name, adding no members.
 */
package com.zalberio.midev.service.maptiling.admin;

import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="Spatial Server:type=MapTiling Service,name=Logging",
        description="The Managed Bean of MapTiling Service for logging")
public class LoggingMBean extends com.zalberio.midev.admin.LoggingMBean{
}
