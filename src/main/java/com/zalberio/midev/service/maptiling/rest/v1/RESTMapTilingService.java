/*
 * Exposes map tiling operations as JAX-RS GET endpoints: listing maps, describing a map, fetching
 * a tile, clearing cached tiles at four scopes, and reporting the bounds of an SRS. Every handler
 * first stores the request's Authorization header and JAX-RS security context in one shared
 * RSSecurityContext, then delegates to the injected proxy. Results are either streamed as JSON
 * inside a StreamingOutput or wrapped in a one-entry map under the key "Response". The constructor
 * must run before any request, since it sets the proxy, registers the shared context with
 * SecurityContextHolder and optionally installs the tile cache.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.security.RSSecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.service.maptiling.IMapTilingServiceProxy;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.TileCacheFactory;
import com.zalberio.midev.service.maptiling.rest.json.jackson.TileDefinitionWriter;
import com.zalberio.midev.service.maptiling.rest.json.jackson.TileDefinitionWriterFactory;
import com.zalberio.midev.service.maptiling.rest.operations.GetMapsOperationResponse;
import com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse;
import com.zalberio.midev.service.maptiling.rest.operations.MimeMapping;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

@Path("/")
public final class RESTMapTilingService {

    private static final Logger LOG = LoggerFactory.getLogger(RESTMapTilingService.class);

    private static final ObjectMapper JACKSON_OBJECT_MAPPER = ObjectMapperFactory.defaultInstance();
    private static final MediaType APPLICATION_JSON_TYPE_UTF8 = new MediaType("application", "json", "utf-8");

    private IMapTilingServiceProxy m_proxy = null;
    /**
     * One instance serves every request to this resource; each handler overwrites its credential
     * before calling the proxy.
     */
    private RSSecurityContext m_restSecurityContext;

    public RESTMapTilingService(IMapTilingServiceProxy mapTilingServiceProxy, ITileCache tileCache) {
        m_proxy = mapTilingServiceProxy;
        m_restSecurityContext = new RSSecurityContext();
        // Registered once at construction so that SecurityContextHolder can reach the credentials
        // that each request later sets on this object.
        SecurityContextHolder.getSecurityContexts().add(m_restSecurityContext);
        // A null cache leaves whatever TileCacheFactory already holds in place.
        if (tileCache != null) {
            TileCacheFactory.setTileCache(tileCache);
        }
        LOG.info("MAPTILING: MapTiling Service is started.");
    }

    /**
     * Whatever the ext segment is, the map list is written as UTF-8 JSON.
     */
    @GET
    @Path("/mapList.{ext}")
    public Response getMaps(@PathParam("ext") String ext, @Context SecurityContext securityContext,
            @HeaderParam("Authorization") String theAuthString) {

        m_restSecurityContext.setCredential(theAuthString, securityContext);

        // The proxy is called eagerly while the request is handled, but serialization is deferred
        // until the container writes the response body.
        final GetMapsOperationResponse result = m_proxy.getMaps(null);
        return Response.ok(new StreamingOutput() {
            @Override
            public void write(OutputStream outputStream) throws IOException, WebApplicationException {
                // Produces a body shaped like {"Response": <maps>}.
                JACKSON_OBJECT_MAPPER.writeValue(outputStream, wrapResult(result.getMaps()));
            }
        }, APPLICATION_JSON_TYPE_UTF8).build();
    }

    /**
     * The .* pattern on mapName lets a map name contain slashes, so a path such as
     * /a/b/description.json yields the map name a/b.
     */
    @GET
    @Path("/{mapName:.*}/description.{ext}")
    public Response getDescription(@PathParam("mapName") String mapName, @PathParam("ext") String ext,
            @Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {

        m_restSecurityContext.setCredential(theAuthString, securityContext);

        Properties in = new Properties();

        // Routed through safePut because Properties is a Hashtable and would throw on a null
        // value.
        safePut(in, "mapName", mapName);
        
        final ITileDefinition tileDefinition = m_proxy.getDescription(in);
        return Response.ok(new StreamingOutput() {
            @Override
            public void write(OutputStream outputStream) throws IOException, WebApplicationException {
                TileDefinitionWriter tileDefinitionWriter = TileDefinitionWriterFactory.createWriter(outputStream);
                tileDefinitionWriter.writeAsResponseObject(tileDefinition);
            }
        }, APPLICATION_JSON_TYPE_UTF8).build();
    }

    /**
     * For /world/3/5:2/tile.png the proxy receives mapName=world, level=3, x=5, y=2 and
     * output=png, all as strings.
     */
    @GET
    @Path("/{mapName:.*}/{level}/{x}:{y}/tile.{ext}")
    public Response getTile(@HeaderParam("cache-control") String cache, @PathParam("mapName") String mapName,
            @PathParam("level") String level, @PathParam("x") String x, @PathParam("y") String y,
            @PathParam("ext") String ext, @Context SecurityContext securityContext,
            @HeaderParam("Authorization") String theAuthString) {

        m_restSecurityContext.setCredential(theAuthString, securityContext);

        Properties in = new Properties();

        safePut(in, "mapName", mapName);
        safePut(in, "level", level);
        safePut(in, "x", x);
        safePut(in, "y", y);
        safePut(in, "output", ext);

        GetTileResponse result = m_proxy.getTile(in);
        // The GetTileResponse itself is the entity, and its content type is chosen from ext by
        // getMime.
        Response.ResponseBuilder rb = Response.ok(result, getMime(ext));

        Long expirationTime = result.getMapExpirationDate();
        Integer maxAge = result.getMaxAge();
        // Max-age wins: with maxAge 3600 the response carries Cache-Control max-age=3600 and no
        // Expires header, even if an expiration date is set.
        if (maxAge != null) {
            CacheControl cacheControl = new CacheControl();
            cacheControl.setMaxAge(maxAge);
            rb.cacheControl(cacheControl);
        } else if(expirationTime != null && expirationTime != 0){
            // Reached only when there is no max-age and the expiration is non-null and nonzero;
            // the Date constructor reads it as milliseconds since the epoch.
            rb.expires(new Date(expirationTime));
        }

        return rb.build();
    }

    // explicitly force an evict of every tile.
    @GET
    @Path("/clearCache")
    @Produces("application/json")
    public Response clearTile(@Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {

        m_restSecurityContext.setCredential(theAuthString, securityContext);
        
        // The tenant ID is read from SecurityContextHolder only after setCredential has stored
        // this request's credentials.
        boolean cacheCleared = m_proxy.clearTile(SecurityContextHolder.getTenantID());
        // Produces a body shaped like {"Response": true} or {"Response": false}.
        Response.ResponseBuilder rb = Response.ok(wrapResult(Boolean.valueOf(cacheCleared)));
        return rb.build();
    }
    
    // explicitly force an evict of every tile in a map.
    @GET
    @Path("/clearCache/{mapName:.*}")
    @Produces("application/json")
    public Response clearTile(@PathParam("mapName") String mapName, @Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {
        
        m_restSecurityContext.setCredential(theAuthString, securityContext);
        
        // Same as the tenant-wide clear, but narrowed to one map name, which may contain slashes.
        boolean cacheCleared = m_proxy.clearTile(SecurityContextHolder.getTenantID(), mapName);
        Response.ResponseBuilder rb = Response.ok(wrapResult(Boolean.valueOf(cacheCleared)));
        return rb.build();
    }

    // explicitly force an evict of every tile in a specific zoom level.
    @GET
    @Path("/clearCache/{mapName:.*}/level/{level}")
    @Produces("application/json")
    public Response clearTile(@PathParam("mapName") String mapName, @PathParam("level") String level, @Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {

        m_restSecurityContext.setCredential(theAuthString, securityContext);
        
        // A non-numeric level such as "abc" makes Integer.parseInt throw NumberFormatException,
        // which this method does not catch.
        boolean cacheCleared = m_proxy.clearTile(SecurityContextHolder.getTenantID(), mapName, Integer.parseInt(level));
        Response.ResponseBuilder rb = Response.ok(wrapResult(Boolean.valueOf(cacheCleared)));
        return rb.build();
    }
    
    // explicitly force an evict of a specific tile.
    @GET
    @Path("/clearCache/{mapName:.*}/{level}/{x}:{y}.{ext}")
    @Produces("application/json")
    public Response clearTile(@PathParam("mapName") String mapName, @PathParam("level") String level, @PathParam("x") String x, @PathParam("y") String y, @PathParam("ext") String ext, @Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {
        
        m_restSecurityContext.setCredential(theAuthString, securityContext);
        
        // level, x and y must all be integers; y is the row and x the column, as GetTileOperation
        // keys them; ext names the tile format to clear.
        boolean cacheCleared = m_proxy.clearTile(SecurityContextHolder.getTenantID(), mapName, Integer.parseInt(level), Integer.parseInt(y), Integer.parseInt(x), ext);
        Response.ResponseBuilder rb = Response.ok(wrapResult(Boolean.valueOf(cacheCleared)));
        return rb.build();
    }
     
    /**
     * Unlike the other streamed JSON responses, this one uses application/json without a charset
     * parameter.
     */
    @GET
    @Produces("application/json")
    @Path("/bounds/{srsName}")
    public Response getBounds(@PathParam("srsName") String srsName, @Context SecurityContext securityContext, @HeaderParam("Authorization") String theAuthString) {
        
        m_restSecurityContext.setCredential(theAuthString, securityContext);

        final SrsBounds srsBounds = m_proxy.getSrsBounds(srsName);
        return Response.ok(new StreamingOutput() {
            @Override
            public void write(OutputStream outputStream) throws IOException, WebApplicationException {
                // Jackson writes the SrsBounds getters as JSON properties, including the
                // isCalculated flag.
                JACKSON_OBJECT_MAPPER.writeValue(outputStream, srsBounds);
            }
        }, MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Returns an immutable single-entry map, so every wrapped result has exactly one key,
     * "Response".
     */
    private Map<String, Object> wrapResult(Object value) {
        return Collections.singletonMap("Response", value);
    }

    /**
     * A null ext falls back to JSON; any other value is resolved by MimeMapping.
     */
    private String getMime(String ext) {
        if (ext == null) {
            return MediaType.APPLICATION_JSON;
        }
        return MimeMapping.getMimeForType(ext);
    }

    /**
     * Silently drops a pair whose key or value is null instead of letting Properties throw
     * NullPointerException, so optional path values simply stay absent from the proxy's input.
     */
    private void safePut(Properties prop, Object key, Object value) {
        if ((key != null) && (value != null)) {
            prop.put(key, value);
        }
    }

}
