package com.zalberio.midev.service.maptiling.rest;

import com.zalberio.midev.service.maptiling.rest.v1.MapTilingException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers a MapTilingException with its own response: its status and its message.
 */
@Provider
public final class MapTilingExceptionMapper implements ExceptionMapper<MapTilingException> {

    @Override
    public Response toResponse(MapTilingException exception) {
        return exception.getResponse();
    }
}
