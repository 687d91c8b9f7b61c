package com.zalberio.midev.service.maptiling;

import com.sun.net.httpserver.HttpServer;
import com.zalberio.midev.configuration.ConfigurationManager;
import com.zalberio.midev.configuration.IConfigurationManager;
import com.zalberio.midev.maptiling.configuration.IMapTilingConfiguration;
import com.zalberio.midev.service.maptiling.admin.LoggingMBean;
import com.zalberio.midev.service.maptiling.admin.VersionMBean;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.impl.FileSystemTileCache;
import com.zalberio.midev.service.maptiling.cache.impl.NonCachingTileCache;
import com.zalberio.midev.service.maptiling.rest.MapTilingExceptionMapper;
import com.zalberio.midev.service.maptiling.rest.MapTilingImageTileProvider;
import com.zalberio.midev.service.maptiling.rest.MapTilingVectorTileProvider;
import com.zalberio.midev.service.maptiling.rest.v1.RESTMapTilingService;

import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;
import org.springframework.jmx.support.RegistrationPolicy;

/**
 * Starts the map tiling service: java -jar maptiling-service.jar [config file] [port].
 */
public final class MapTilingServer {

    private static final String DEFAULT_CONFIG = "config/maptiling.json";
    private static final int DEFAULT_PORT = 8080;

    private MapTilingServer() {

    }

    public static void main(String[] args) {
        String configPath = args.length > 0 ? args[0] : DEFAULT_CONFIG;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        HttpServer server = start(configPath, port);
        System.out.println("Map tiling service at http://localhost:" + server.getAddress().getPort() + "/maptiling/");
    }

    /**
     * Serves the REST API at http://localhost:PORT/maptiling/ and registers the admin MBeans.
     *
     * @param configPath the JSON configuration file
     * @param port the port, or 0 for any free port
     * @return the running server
     */
    public static HttpServer start(String configPath, int port) {
        IConfigurationManager<IMapTilingConfiguration> configManager =
                new ConfigurationManager<IMapTilingConfiguration>(new MapTilingConfigurationFactory(),
                                                                 () -> new FileInputStream(configPath));
        MapTilingServiceProxy proxy = new MapTilingServiceProxy(configManager);
        // Read from the configuration, not the proxy: the proxy hands the cache its properties
        // when it first initializes, which must come after the cache is registered.
        ITileCache tileCache = configManager.getConfig().getCacheSettings().isEnabled()
                ? new FileSystemTileCache() : new NonCachingTileCache();

        ResourceConfig resourceConfig = new ResourceConfig()
                .register(new RESTMapTilingService(proxy, tileCache))
                .register(JacksonFeature.class)
                .register(MapTilingVectorTileProvider.class)
                .register(MapTilingImageTileProvider.class)
                .register(MapTilingExceptionMapper.class);
        HttpServer server = JdkHttpServerFactory.createHttpServer(
                URI.create("http://localhost:" + port + "/maptiling/"), resourceConfig);

        AnnotationMBeanExporter exporter = new AnnotationMBeanExporter();
        exporter.setServer(ManagementFactory.getPlatformMBeanServer());
        exporter.setRegistrationPolicy(RegistrationPolicy.REPLACE_EXISTING);
        // keep the names of @ManagedResource as they are, with no identity appended
        exporter.setEnsureUniqueRuntimeObjectNames(false);
        exporter.registerManagedResource(new LoggingMBean());
        exporter.registerManagedResource(new VersionMBean());
        return server;
    }
}
