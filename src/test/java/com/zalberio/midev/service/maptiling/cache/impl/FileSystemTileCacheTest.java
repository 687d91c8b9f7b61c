/*
 * Exercises FileSystemTileCache on a temporary folder. cache() builds an instance from diskPath
 * plus optional name, value property pairs. Tests check where tiles land and how clear and its
 * shorter forms remove files and folders. They also check that names reaching outside the folder
 * are refused. The thread's tenant is reset after each test so it cannot leak into the next.
 */
package com.zalberio.midev.service.maptiling.cache.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.service.maptiling.cache.TileKey;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTileCacheTest {

    private static final byte[] TILE = {1, 2, 3};

    @TempDir
    Path m_dir;

    @AfterEach
    void clearTenant() {
        SecurityContextHolder.setTenantID(null);
    }

    private FileSystemTileCache cache(String... properties) {
        Map<String, String> cacheProperties = new HashMap<>();
        cacheProperties.put("diskPath", m_dir.toString());
        // Arguments are read in pairs, so an odd count fails on the missing value.
        for (int i = 0; i < properties.length; i += 2) {
            cacheProperties.put(properties[i], properties[i + 1]);
        }
        FileSystemTileCache cache = new FileSystemTileCache();
        cache.setCacheProperties(cacheProperties);
        return cache;
    }

    @Test
    void defaultLayoutPutsGetsAndClearsOneTile() {
        FileSystemTileCache cache = cache();
        TileKey key = new TileKey("world", 3, 4, 7, "png");
        cache.put(key, TILE);

        // With no patterns set, a tile lands at map/level/row-column.type, here world/3/4-7.png.
        assertTrue(Files.exists(m_dir.resolve("world/3/4-7.png")));
        assertArrayEquals(TILE, cache.get(key));
        assertTrue(cache.clear(null, "world", 3, 4, 7, "png"));
        assertNull(cache.get(key));
        // A second clear of the same tile returns false, since nothing was removed.
        assertFalse(cache.clear(null, "world", 3, 4, 7, "png"));
    }

    @Test
    void pathPatternAndZeroBasedNumberingShapeThePath() {
        cache("tilePathPattern", "mapName/level/row").put(new TileKey("world", 3, 4, 7, "png"), TILE);
        // The row path pattern adds a folder for the row, 4, between the level and the file.
        assertTrue(Files.exists(m_dir.resolve("world/3/4/4-7.png")));

        FileSystemTileCache spelledOut = cache("tileNamePattern", "row-column.mimeType");
        spelledOut.put(new TileKey("lakes", 3, 4, 7, "png"), TILE);
        assertTrue(Files.exists(m_dir.resolve("lakes/3/4-7.png")));
        assertTrue(spelledOut.clear(null, "lakes", 3, 4, 7, "png"));
        // Clearing a single tile deletes only the file, not the level folder left empty.
        assertTrue(Files.exists(m_dir.resolve("lakes/3")));

        FileSystemTileCache zeroBased = cache("zeroBasedTile", "true");
        zeroBased.put(new TileKey("roads", 3, 4, 7, "png"), TILE);
        // zeroBasedTile takes one off level, row and column: 3, 4, 7 becomes folder 2 and file
        // 3-6.
        assertTrue(Files.exists(m_dir.resolve("roads/2/3-6.png")));
        assertTrue(zeroBased.clear(null, "roads", 3));
        // A level clear uses the same shift, so clearing level 3 removes folder 2.
        assertFalse(Files.exists(m_dir.resolve("roads/2")));

        // A whole-map clear needs mapName as the first element of the path pattern; with any other
        // pattern the cache throws.
        MapInfoRuntimeException e = assertThrows(MapInfoRuntimeException.class,
                () -> cache("tilePathPattern", "level/mapName").clear(null, "world"));
        assertEquals("Can only apply to the path pattern 'mapName/...'.", e.getMessage());
    }

    @Test
    void tenantTilesLiveInTheTenantFolder() {
        FileSystemTileCache cache = cache();
        SecurityContextHolder.setTenantID("acme");
        cache.put(new TileKey("world", 1, 1, 1, "png"), TILE);
        // A tenant set on the thread puts the tile under a folder named after it, ahead of the map
        // folder.
        assertTrue(Files.exists(m_dir.resolve("acme/world/1/1-1.png")));

        // the tenant named in the call is cleared, whatever tenant the thread had before
        SecurityContextHolder.setTenantID("other");
        assertTrue(cache.clear("acme", "world", 1, 1, 1, "png"));
        assertFalse(Files.exists(m_dir.resolve("acme/world/1/1-1.png")));
    }

    @Test
    void pathsOutsideTheCacheAreRefused() throws Exception {
        FileSystemTileCache cache = cache();
        // A map name holding .. is refused before anything is written, so no file appears beside
        // the cache folder.
        assertThrows(MapInfoRuntimeException.class, () -> cache.put(new TileKey("../x", 1, 1, 1, "png"), TILE));
        assertFalse(Files.exists(m_dir.resolveSibling("x")));

        Files.createDirectories(m_dir.resolve("world"));
        // Clears that would climb out of the folder, given as map or as tenant, return false and
        // leave the existing map folder in place.
        assertFalse(cache.clear(null, ".."));
        assertFalse(cache.clear("..", "world"));
        assertTrue(Files.exists(m_dir.resolve("world")));
    }
}
