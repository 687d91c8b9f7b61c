/*
 * Drives MapTilingServiceProxy directly, without HTTP. Each test gets a fresh proxy whose
 * ConfigurationManager reads a maptiling.json in a temporary folder, first written from the
 * one-map WORLD definition. Tiles are requested through the Properties the proxy takes, and
 * refusals arrive as MapTilingException carrying a 404 response. The file can be rewritten to test
 * when a changed configuration is picked up.
 */
package com.zalberio.midev.service.maptiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.configuration.ConfigurationManager;
import com.zalberio.midev.service.maptiling.rest.v1.MapTilingException;
import com.zalberio.midev.service.maptiling.rest.v1.SrsBounds;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapTilingServiceProxyTest {

    /**
     * WORLD allows levels 1 to 3 and tiles 256 wide by 128 high over the whole globe, with only
     * png, jpeg and mvt output; the refusal tests below rely on these limits.
     */
    private static final String WORLD = "{\"mapName\":\"world\",\"namedMapLocation\":\"/maps/World\","
            + "\"coordSys\":\"EPSG:4326\",\"minimumLevel\":1,\"maximumLevel\":3,\"tileWidth\":256,\"tileHeight\":128,"
            + "\"bounds\":{\"minX\":-180,\"minY\":-90,\"maxX\":180,\"maxY\":90},\"outputTypes\":[\"png\",\"jpeg\",\"mvt\"],"
            + "\"renderLabels\":true,\"mapPadFactor\":0.25,\"backgroundOpacity\":0.5}";

    @TempDir
    Path m_dir;

    private Path m_configFile;
    private MapTilingServiceProxy m_proxy;

    @BeforeEach
    void createProxy() throws Exception {
        m_configFile = writeConfig(WORLD);
        // The supplier opens the file anew on each call, so a rewritten file is seen once the
        // proxy reads its configuration again.
        m_proxy = new MapTilingServiceProxy(new ConfigurationManager<>(new MapTilingConfigurationFactory(),
                                                                       () -> Files.newInputStream(m_configFile)));
    }

    /**
     * Always writes the same file, so a second call replaces the configuration the proxy was built
     * from.
     */
    private Path writeConfig(String... tileDefinitions) throws Exception {
        return Files.writeString(m_dir.resolve("maptiling.json"),
                                 "{\"tileDefinitions\":[" + String.join(",", tileDefinitions) + "]}");
    }

    /**
     * Every value is put as a string; the returned bytes are the encoded tile for any output type,
     * vector tiles included.
     */
    private byte[] tile(String map, int level, int x, int y, String output) {
        Properties properties = new Properties();
        properties.put("mapName", map);
        properties.put("level", String.valueOf(level));
        properties.put("x", String.valueOf(x));
        properties.put("y", String.valueOf(y));
        properties.put("output", output);
        return m_proxy.getTile(properties).getImage();
    }

    private static void assertNotFound(String message, Runnable call) {
        MapTilingException e = assertThrows(MapTilingException.class, call::run);
        assertEquals(404, e.getResponse().getStatus());
        assertEquals(message, e.getMessage());
    }

    @Test
    void tileEnvelopeAndImageSizeFollowTheLevel() throws Exception {
        // ISO-8859-1 maps each byte to one char, so the envelope text inside the binary vector
        // tile can be searched for; at level 1 the single tile spans the full bounds.
        String level1 = new String(tile("world", 1, 1, 1, "mvt"), StandardCharsets.ISO_8859_1);
        assertTrue(level1.contains("-180.0,-90.0,180.0,90.0"), level1);
        // level 2 is a 2 x 2 grid: x 2, y 1 is the top right quarter
        String level2 = new String(tile("world", 2, 2, 1, "mvt"), StandardCharsets.ISO_8859_1);
        assertTrue(level2.contains("0.0,0.0,180.0,90.0"), level2);

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(tile("world", 2, 1, 2, "png")));
        // Width and height follow tileWidth and tileHeight, so a non-square tile of 256 by 128
        // comes back.
        assertEquals(256, png.getWidth());
        assertEquals(128, png.getHeight());
        // The top byte of an ARGB value is alpha, and 0.5 of 255 rounds to 0x80.
        assertEquals(0x80, png.getRGB(128, 100) >>> 24, "background opacity 0.5");
    }

    @Test
    void jpegIsEncodedFromTheArgbImage() throws Exception {
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(tile("world", 1, 1, 1, "jpeg")));
        assertEquals(256, jpeg.getWidth());
        // the half transparent background is flattened on white
        assertTrue((jpeg.getRGB(128, 100) & 0xFF) > 0xF0);
    }

    @Test
    void requestsOutsideTheMapAreRefused() {
        assertNotFound("Invalid parameter: mapName", () -> tile("nowhere", 1, 1, 1, "png"));
        // Each refusal names the parameter out of range: level 4 is above maximumLevel 3, x 3
        // exceeds the two columns of level 2, y 0 lies below the first row since numbering starts
        // at 1, and gif is not among the outputTypes.
        assertNotFound("Invalid parameter: level", () -> tile("world", 4, 1, 1, "png"));
        assertNotFound("Invalid parameter: x", () -> tile("world", 2, 3, 1, "png"));
        assertNotFound("Invalid parameter: y", () -> tile("world", 2, 1, 0, "png"));
        assertNotFound("Invalid parameter: output", () -> tile("world", 1, 1, 1, "gif"));
        Properties noLevel = new Properties();
        noLevel.put("mapName", "world");
        // An absent parameter is reported as missing rather than invalid.
        assertNotFound("Missing parameter: level", () -> m_proxy.getTile(noLevel));
    }

    @Test
    void srsBoundsAreNativeOrCalculated() {
        SrsBounds geographic = m_proxy.getSrsBounds("EPSG:4326");
        assertEquals(List.of(-180.0, -90.0, 180.0, 90.0), List.of(geographic.getMinX(), geographic.getMinY(),
                                                                  geographic.getMaxX(), geographic.getMaxY()));
        assertFalse(geographic.isCalculated());

        SrsBounds mercator = m_proxy.getSrsBounds("EPSG:3857");
        assertTrue(mercator.isCalculated());
        // Mercator bounds are computed, hence the tolerance of 0.01 on each value.
        assertEquals(-20037508.34, mercator.getMinX(), 0.01);
        assertEquals(20037508.34, mercator.getMaxX(), 0.01);
        // the projection is valid up to 85 degrees of latitude
        assertEquals(19971868.88, mercator.getMaxY(), 0.01);

        // An SRS code the proxy cannot resolve is refused with 404 like any other bad parameter.
        assertNotFound("Invalid parameter: srsName", () -> m_proxy.getSrsBounds("EPSG:999999"));
    }

    @Test
    void requireInitializationReadsTheChangedConfiguration() throws Exception {
        assertEquals(List.of("world"), List.copyOf(m_proxy.getMaps(null).getMaps()));
        // Rewriting the file alone changes nothing, because the proxy keeps the configuration it
        // read first.
        writeConfig(WORLD, WORLD.replace("\"world\"", "\"roads\""));
        assertEquals(List.of("world"), List.copyOf(m_proxy.getMaps(null).getMaps()));

        // Only this call makes the proxy read the file again; the new map follows world, in the
        // order written.
        m_proxy.requireInitialization(Collections.emptyList());
        assertEquals(List.of("world", "roads"), List.copyOf(m_proxy.getMaps(null).getMaps()));
    }
}
