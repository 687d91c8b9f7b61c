/*
 * Front for the map-tiling service that lazily builds a MapTilingService from whatever
 * configuration the manager currently holds. Each operation apart from the constructor and
 * requireInitialization first runs checkInitialization, which rebuilds the service and updates
 * cache properties when the manager's config differs from the last one used. requireInitialization
 * only asks the manager to reload, so the rebuild waits for the next call. The clearTile overloads
 * forward to the static cache held by TileCacheFactory.
 */
package com.zalberio.midev.service.maptiling;

import com.zalberio.midev.admin.IAdministration;
import com.zalberio.midev.configuration.IConfigurationManager;
import com.zalberio.midev.configuration.IConfigurationReader;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.maptiling.configuration.IMapTilingConfiguration;
import com.zalberio.midev.maptiling.service.BufferedImageObjectPoolFactory;
import com.zalberio.midev.maptiling.service.MapTilingService;
import com.zalberio.midev.security.RSSecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.security.SpringSecurityContext;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.TileCacheFactory;
import com.zalberio.midev.service.maptiling.rest.operations.GetMapsOperationResponse;
import com.zalberio.midev.service.maptiling.rest.operations.GetTileResponse;
import com.zalberio.midev.service.maptiling.rest.v1.GetDescriptionOperation;
import com.zalberio.midev.service.maptiling.rest.v1.GetMapsOperation;
import com.zalberio.midev.service.maptiling.rest.v1.GetTileOperation;
import com.zalberio.midev.service.maptiling.rest.v1.SrsBounds;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.util.LogExceptions;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.pool2.KeyedObjectPool;

@LogExceptions
public class MapTilingServiceProxy implements IAdministration, IMapTilingServiceProxy {
    private static final Logger LOG = LoggerFactory.getLogger(MapTilingServiceProxy.class);

    private IConfigurationManager<IMapTilingConfiguration> m_configManager;
    /**
     * checkInitialization compares against m_config without holding the lock, so both fields are
     * volatile; m_service is written before m_config, so a thread that sees the new config also
     * sees its service.
     */
    private volatile IMapTilingConfiguration m_config;
    private volatile MapTilingService m_service;

    public MapTilingServiceProxy(IConfigurationManager<IMapTilingConfiguration> configurationManager) {
        m_configManager = configurationManager;

        // Each context is added only when none of that class is registered yet, so building
        // several proxies adds no duplicates.
        if (SecurityContextHolder.getSecurityContext(RSSecurityContext.class) == null) {
            SecurityContextHolder.getSecurityContexts().add(new RSSecurityContext());
        }
        if (SecurityContextHolder.getSecurityContext(SpringSecurityContext.class) == null) {
            SecurityContextHolder.getSecurityContexts().add(new SpringSecurityContext());
        }
    }

    @Override
    public SrsBounds getSrsBounds(String srsName) {
        checkInitialization();
        ImmutablePair<Envelope, Boolean> pair = m_service.getSrsBounds(srsName);
        Envelope bounds = pair.getKey();
        return new SrsBounds(bounds.getLLX(), bounds.getLLY(), bounds.getURX(), bounds.getURY(), pair.getValue());
    }

    public MapTilingService getMapTilingService() {
        checkInitialization();
        return m_service;
    }

    @Override
    public boolean isCacheEnabled() {
        checkInitialization();
        return m_config.getCacheSettings().isEnabled();
    }

    public void requireInitialization(Iterable<IConfigurationReader> readers) {
        // The loader switch comes before the reload, so any class loading the reload does on this
        // thread uses this class's loader.
        Thread.currentThread().setContextClassLoader(MapTilingServiceProxy.class.getClassLoader());
        // Reload the configuration; the service is rebuilt on its next use
        m_configManager.reload();
    }

    @Override
    public GetMapsOperationResponse getMaps(Properties properties) {
        checkInitialization();
        return (GetMapsOperationResponse) new GetMapsOperation().execute(m_service, properties);
    }

    @Override
    public ITileDefinition getDescription(Properties properties) {
        checkInitialization();
        return (ITileDefinition) new GetDescriptionOperation().execute(m_service, properties);
    }

    @Override
    public GetTileResponse getTile(Properties properties) {
        checkInitialization();
        // The flag is put into the caller's own Properties object as a Boolean under
        // cache_enabled, so the caller sees that entry afterwards.
        properties.put("cache_enabled", m_config.getCacheSettings().isEnabled());
        return (GetTileResponse) new GetTileOperation().execute(m_service, properties);
    }

    public boolean clearTile(String tenantID) {
        checkInitialization();

        // With no cache registered in TileCacheFactory, nothing is cleared and false is returned.
        ITileCache tileCache = TileCacheFactory.getTileCache();

        boolean cacheCleared = false;
        if (tileCache != null) {
            cacheCleared = tileCache.clear(tenantID);
        }

        return cacheCleared;
    }

    public boolean clearTile(String tenantID, String mapName) {
        checkInitialization();

        ITileCache tileCache = TileCacheFactory.getTileCache();

        boolean cacheCleared = false;
        if (tileCache != null) {
            cacheCleared = tileCache.clear(tenantID, mapName);
        }

        return cacheCleared;
    }

    public boolean clearTile(String tenantID, String mapName, int level) {
        checkInitialization();

        ITileCache tileCache = TileCacheFactory.getTileCache();

        boolean cacheCleared = false;
        if (tileCache != null) {
            cacheCleared = tileCache.clear(tenantID, mapName, level);
        }

        return cacheCleared;
    }

    public boolean clearTile(String tenantID, String mapName, int level, int row, int column, String mimetype) {
        checkInitialization();

        ITileCache tileCache = TileCacheFactory.getTileCache();

        boolean cacheCleared = false;
        if (tileCache != null) {
            cacheCleared = tileCache.clear(tenantID, mapName, level, row, column, mimetype);
        }

        return cacheCleared;
    }

    private void checkInitialization() {
        // getConfig must not return null here, since equals is called on it. If the manager
        // returns a config equal to the last one, nothing is rebuilt.
        IMapTilingConfiguration config = m_configManager.getConfig();

        if (!config.equals(m_config)) {
            synchronized (this) {
                // Checked again under the lock, so when several threads see a new config together,
                // only the first rebuilds.
                if (!config.equals(m_config)) {
                    // Properties are pushed only if settings exist, are enabled and carry
                    // properties, and a cache is registered; the service is rebuilt either way.
                    if (config.getCacheSettings() != null
                            && config.getCacheSettings().isEnabled()
                            && config.getCacheSettings().getCacheProperties() != null) {

                        if (TileCacheFactory.getTileCache() != null) {
                            Map<String, String> cacheConfig = config.getCacheSettings().getCacheProperties();
                            TileCacheFactory.getTileCache().setCacheProperties(cacheConfig);
                            LOG.debug("MAPTILING: TileCache configuration was loaded: " + cacheConfig);
                        }
                    }

                    KeyedObjectPool<PaperDimension, BufferedImage> bufferedImagePool = BufferedImageObjectPoolFactory.create();
                    m_service = new MapTilingService(config, bufferedImagePool);
                    // Assigned last, so the unlocked check keeps failing until m_service is ready.
                    m_config = config;

                    LOG.debug("MAPTILING: TileServer is initialized.");
                }
            }
        }
    }
}
