/*
 * Serves tiles for any image media type by handing each writer call, arguments unchanged, to one
 * MapTilingVectorTileProvider, so image and vector tiles are written, sized and accepted by the
 * same rules.
 */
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
 * Message body writer for image tiles (image/png, image/jpeg, image/gif ...): like
 * MapTilingVectorTileProvider, which it hands the work to, it writes the raw bytes of the tile.
 */
@Provider
@Produces("image/*")
public final class MapTilingImageTileProvider implements MessageBodyWriter<GetTileResponse>
{
	/**
	 * Created with the provider and held for its lifetime, so every call on this provider reaches
	 * the same delegate.
	 */
	private final MapTilingVectorTileProvider m_tileWriter = new MapTilingVectorTileProvider();

	@Override
	public void writeTo(GetTileResponse r, Class<?> cl, Type type,
							Annotation[] annot, MediaType mtype,
							MultivaluedMap<String, Object> map, OutputStream os)
								throws IOException, WebApplicationException
	{
		m_tileWriter.writeTo(r, cl, type, annot, mtype, map, os);
	}

	@Override
	public boolean isWriteable(Class<?> cl, Type type, Annotation[] annot, MediaType mediaType)
	{
		// The answer rests wholly on the delegate, which receives the concrete image media type;
		// only the @Produces annotation limits this class to image types.
		return m_tileWriter.isWriteable(cl, type, annot, mediaType);
	}

	@Override
	public long getSize(GetTileResponse r, Class<?> cl, Type type, Annotation[] annot, MediaType mediaType)
	{
		// The delegate's length is returned as is; under JAX-RS a value of -1 means the length is
		// not known in advance.
		return m_tileWriter.getSize(r, cl, type, annot, mediaType);
	}
}
