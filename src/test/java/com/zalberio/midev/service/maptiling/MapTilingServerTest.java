/*
 * Runs the whole service in-process. One HTTP server is started once for the class from a copy of
 * config/maptiling.json, with diskPath pointed at a temporary cache folder. Each test sends real
 * HTTP requests through one shared client and checks status, headers, body and the files left on
 * disk. All tests share that server and cache, and clearCacheRemovesWhatItNames removes whole maps
 * and then everything. A test that checks cached files must therefore request its own tiles first.
 */
package com.zalberio.midev.service.maptiling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the service, through the server that MapTilingServer starts with the shipped
 * configuration, its cache moved to a temporary folder.
 */
class MapTilingServerTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @TempDir
    static Path s_dir;

    private static Path s_cache;
    private static HttpServer s_server;

    @BeforeAll
    static void start() throws Exception {
        s_cache = s_dir.resolve("cache");
        // The replace only takes effect if the shipped file spells the entry exactly as
        // "diskPath": "cache". Otherwise the configuration is copied unchanged, and the checks on
        // files under s_cache no longer see the tiles.
        String config = Files.readString(Path.of("config/maptiling.json"))
                             .replace("\"diskPath\": \"cache\"", "\"diskPath\": \"" + s_cache + "\"");
        // The port argument is 0; get() reads the port actually bound from the server's address
        // instead of assuming one.
        s_server = MapTilingServer.start(Files.writeString(s_dir.resolve("maptiling.json"), config).toString(), 0);
    }

    @AfterAll
    static void stop() {
        s_server.stop(0);
    }

    /**
     * Headers are name, value pairs in one flat array, as HttpRequest.Builder.headers takes them,
     * and the length check skips that call when none are given.
     */
    private static HttpResponse<byte[]> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + s_server.getAddress().getPort() + "/maptiling/" + path));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static String getText(String path, String... headers) throws Exception {
        return new String(get(path, headers).body(), StandardCharsets.UTF_8);
    }

    @Test
    void listsAndDescribesTheMaps() throws Exception {
        assertEquals("{\"Response\":[\"world\",\"mercator\"]}", getText("mapList.json"));
        String description = getText("world/description.json");
        assertTrue(description.startsWith("{\"Response\":{\"mapName\":\"world\""), description);
        // Output types are listed as full media types, not as the short names used in tile URLs.
        assertTrue(description.contains("\"outputTypes\":[\"image/png\",\"image/jpeg\",\"image/gif\"]"), description);
    }

    @Test
    void pngTileIsRenderedThenServedFromTheDiskCache() throws Exception {
        HttpResponse<byte[]> response = get("world/2/2:1/tile.png");
        assertEquals("image/png", response.headers().firstValue("Content-Type").orElse(null));
        assertTrue(response.headers().firstValue("Cache-Control").orElse("").contains("max-age=3600"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
        assertEquals(256, image.getWidth());
        assertEquals(256, image.getHeight());

        // The URL gives x:y as 2:1, while the cached file is named row then column, that is y-x,
        // hence 1-2.png under the level folder.
        Path cached = s_cache.resolve("world/2/1-2.png");
        assertArrayEquals(response.body(), Files.readAllBytes(cached));
        // Overwriting the cached file with a single byte proves that the second request is
        // answered from disk, since a fresh rendering would be a full PNG.
        Files.write(cached, new byte[] {42});
        assertArrayEquals(new byte[] {42}, get("world/2/2:1/tile.png").body());
    }

    @Test
    void vectorTileHoldsTheMapLayer() throws Exception {
        HttpResponse<byte[]> response = get("mercator/1/1:1/tile.mvt");
        assertEquals(200, response.statusCode());
        assertEquals("application/vnd.mapbox-vector-tile", response.headers().firstValue("Content-Type").orElse(null));
        assertTrue(new String(response.body(), StandardCharsets.ISO_8859_1).contains("mercator"));
    }

    @Test
    void clearCacheRemovesWhatItNames() throws Exception {
        // Warms the cache with tiles on two levels and on both maps, so each clear below can be
        // checked against a sibling that must survive.
        for (String tile : List.of("world/3/2:1", "world/3/1:2", "world/4/1:1", "mercator/1/1:1")) {
            get(tile + "/tile.png");
        }
        // The clear path uses the same x:y order as tile requests, so 2:1 removes 1-2.png, while
        // 2-1.png, requested as 1:2, stays.
        assertEquals("{\"Response\":true}", getText("clearCache/world/3/2:1.png"));
        assertFalse(Files.exists(s_cache.resolve("world/3/1-2.png")));
        assertTrue(Files.exists(s_cache.resolve("world/3/2-1.png")));

        // A level clear removes the level folder itself, while other levels of the same map
        // remain.
        assertEquals("{\"Response\":true}", getText("clearCache/world/level/3"));
        assertFalse(Files.exists(s_cache.resolve("world/3")));
        assertTrue(Files.exists(s_cache.resolve("world/4/1-1.png")));

        assertEquals("{\"Response\":true}", getText("clearCache/world"));
        assertFalse(Files.exists(s_cache.resolve("world")));
        // Clearing a map whose folder is already gone answers false instead of failing.
        assertEquals("{\"Response\":false}", getText("clearCache/world"));

        // With no map named, the whole cache is cleared, other maps included.
        assertEquals("{\"Response\":true}", getText("clearCache"));
        assertFalse(Files.exists(s_cache.resolve("mercator")));
    }

    @Test
    void reportsTheBoundsOfAnSrs() throws Exception {
        // The body is read into a map, so the check does not depend on field order; calculated is
        // false for this geographic system.
        assertEquals(Map.of("minX", -180.0, "minY", -90.0, "maxX", 180.0, "maxY", 90.0, "calculated", false),
                     ObjectMapperFactory.defaultInstance().readValue(get("bounds/EPSG:4326").body(), Map.class));
    }

    @Test
    void unknownMapIsNotFound() throws Exception {
        HttpResponse<byte[]> response = get("nowhere/1/1:1/tile.png");
        assertEquals(404, response.statusCode());
        // The 404 body is the bare message text, not a JSON envelope.
        assertEquals("Invalid parameter: mapName", new String(response.body(), StandardCharsets.UTF_8));
    }

    @Test
    void basicUserTilesAreCachedInItsTenantFolder() throws Exception {
        String authorization = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, get("world/1/1:1/tile.gif", "Authorization", authorization).statusCode());
        // Basic credentials put the tile under a folder named after the user, and the shared map
        // folder gets no copy.
        assertTrue(Files.exists(s_cache.resolve("alice/world/1/1-1.gif")));
        assertFalse(Files.exists(s_cache.resolve("world/1/1-1.gif")));
    }

    @Test
    void loggingMBeanLevelChangesWhatIsLogged() throws Exception {
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        // The Version MBean only has to be registered; the Logging MBean's Level attribute is
        // written and read back below.
        assertTrue(mbeanServer.isRegistered(new ObjectName("Spatial Server:type=MapTiling Service,name=Version")));
        ObjectName logging = new ObjectName("Spatial Server:type=MapTiling Service,name=Logging");

        List<LogRecord> records = new ArrayList<>();
        // Collects records in memory; flush and close have nothing to release.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached to the package logger, the handler sees records from the loggers below it that
        // pass their level and propagate to their parents.
        Logger logger = Logger.getLogger("com.zalberio.midev");
        logger.addHandler(handler);
        try {
            // At INFO, a tile request must leave no FINE record.
            mbeanServer.setAttribute(logging, new Attribute("Level", "INFO"));
            get("world/1/1:1/tile.jpeg");
            assertTrue(records.stream().noneMatch(r -> r.getLevel() == Level.FINE));

            // Raising the level must both read back as the string FINE and make the same request
            // log at FINE.
            mbeanServer.setAttribute(logging, new Attribute("Level", "FINE"));
            assertEquals("FINE", mbeanServer.getAttribute(logging, "Level"));
            get("world/1/1:1/tile.jpeg");
            assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.FINE));
        } finally {
            // The handler is removed and the level reset to INFO even when an assertion fails, so
            // later tests are neither recorded here nor logged at FINE.
            logger.removeHandler(handler);
            mbeanServer.setAttribute(logging, new Attribute("Level", "INFO"));
        }
    }
}
