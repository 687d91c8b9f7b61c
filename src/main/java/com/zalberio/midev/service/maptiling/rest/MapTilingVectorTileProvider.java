package com.zalberio.midev.service.maptiling.rest;

import com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Message body writer for com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse
 * The returned bytes of the writer will be the raw bytes of the tile image and no translation from object to a JSON
 * construct.
 *
 */
@Provider
@Produces("application/vnd.mapbox-vector-tile")
public final class MapTilingVectorTileProvider implements MessageBodyWriter<GetTileResponse>
{
	@Override
	public void writeTo(GetTileResponse r, Class<?> cl, Type type, 
							Annotation[] annot, MediaType mtype,
							MultivaluedMap<String, Object> map, OutputStream os) 
								throws IOException, WebApplicationException
	{
		// Writes the tile bytes unchanged, with no JSON conversion.
		os.write(r.getImage());		
	}
	

	@Override
	public boolean isWriteable(Class<?> cl, Type type, Annotation[] annot, MediaType mediaType) 
	{
        // Accepts GetTileResponse and its subclasses. The media type is limited by @Produces, not
        // checked here.
        return (GetTileResponse.class.isAssignableFrom(cl));
	}

	@Override
	public long getSize(GetTileResponse r, Class<?> cl, Type type, Annotation[] annot, MediaType mediaType) 
	{
		// The size is the exact byte count of the image, so getImage must not return null.
		return r.getImage().length;
	}
}
