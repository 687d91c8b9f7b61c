/*
 * Runtime exception for map tiling operations that can carry an HTTP status. Its message keys are
 * looked up through a resource bundle chain built from the MapTiling and common bundles.
 * getResponse turns the exception into a plain-text JAX-RS response whose body is the message,
 * using the stored status or 500 when none was given.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public final class MapTilingException extends MapInfoRuntimeException {

    /**
     * Built once at class load and shared by all instances.
     */
    private static final ResourceBundleChain RBC =
            ResourceBundleChainFactory.getResourceBundleChain("MapTiling",
                                                              "com.zalberio.midev.util.Common");

    /**
     * Set only by the constructor that takes a Status; the other constructors leave it null.
     */
    private Status m_status;

    public MapTilingException(String messageKey) {
        super(messageKey);
    }

    public MapTilingException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }

    public MapTilingException(Status status, String messageKey, Object... msgArgs) {
        super(messageKey, msgArgs);
        m_status = status;
    }

    public MapTilingException(String messageKey, Object... msgArgs) {
        super(messageKey, msgArgs);
    }

    public MapTilingException(String messageKey, Throwable cause, Object... msgArgs) {
        super(messageKey, cause, msgArgs);
    }

    @Override
    protected ResourceBundleChain getResourceBundleChain() {
        return RBC;
    }

    public Response getResponse() {

        // For example, the missing-parameter errors thrown by the operations carry NOT_FOUND and
        // give 404, while the service errors wrapped by execute have no status and give 500.
        Status status = (m_status != null) ? m_status : Status.INTERNAL_SERVER_ERROR;

        return Response.status(status)
                       .entity(getMessage())
                       .type(MediaType.TEXT_PLAIN).build();
    }
}
