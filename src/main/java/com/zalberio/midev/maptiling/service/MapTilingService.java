package com.zalberio.midev.maptiling.service;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.NamedMapRenderer;
import com.zalberio.midev.maptiling.ITileDefinition;
import com.zalberio.midev.maptiling.configuration.IMapTilingConfiguration;
import com.zalberio.midev.service.common.rest.CommonMessage;
import com.zalberio.midev.service.maptiling.rest.operations.MimeMapping;
import com.zalberio.midev.service.maptiling.rest.v1.MapTilingException;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.util.DoubleRect;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.pool2.KeyedObjectPool;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.proj.Projection;

/**
 * Serves the named tile maps of one configuration. Levels, rows and columns are 1-based: level L
 * splits the map bounds into 2^(L-1) by 2^(L-1) tiles, with row 1 at the top and column 1 at the
 * left.
 */
public final class MapTilingService {

    private static final String VECTOR_TILE_MIME = "application/vnd.mapbox-vector-tile";

    private static final CRSFactory CRS_FACTORY = new CRSFactory();

    /**
     * The valid longitude and latitude range of a projection is split into this many steps along
     * each axis, and the grid's points are projected to calculate the bounds of the SRS.
     */
    private static final int BOUNDS_GRID_STEPS = 32;

    private final Map<String, ITileDefinition> m_tileDefinitions = new LinkedHashMap<String, ITileDefinition>();
    private final KeyedObjectPool<PaperDimension, BufferedImage> m_imagePool;

    /**
     * The bounds of each SRS that a map without bounds has been tiled in, so they are calculated
     * once rather than for every tile.
     */
    private final Map<String, Envelope> m_srsBounds = new ConcurrentHashMap<String, Envelope>();

    public MapTilingService(IMapTilingConfiguration config, KeyedObjectPool<PaperDimension, BufferedImage> imagePool) {
        for (ITileDefinition tileDefinition : config.getTileDefinitions()) {
            m_tileDefinitions.put(tileDefinition.getMapName(), tileDefinition);
        }
        m_imagePool = imagePool;
    }

    /**
     * @return the names of the configured maps, in the order they are configured
     */
    public Collection<String> getNamedMaps() {
        return new ArrayList<String>(m_tileDefinitions.keySet());
    }

    public ITileDefinition getNamedTileDescription(String mapName) {
        ITileDefinition tileDefinition = m_tileDefinitions.get(mapName);
        if (tileDefinition == null) {
            throw invalidParameter("mapName");
        }
        return tileDefinition;
    }

    /**
     * Renders one tile.
     *
     * @param mimeType the output type, as a short type or a MIME type; the definition must list it
     * @return the encoded image, or the vector tile for application/vnd.mapbox-vector-tile
     */
    public byte[] getTile(ITileDefinition tileDefinition, int level, int column, int row, String mimeType) throws Exception {
        if (level < tileDefinition.getMapMinLevel() || level > tileDefinition.getMapMaxLevel()) {
            throw invalidParameter("level");
        }
        int tilesPerSide = 1 << (level - 1);
        if (row < 1 || row > tilesPerSide) {
            throw invalidParameter("y");
        }
        if (column < 1 || column > tilesPerSide) {
            throw invalidParameter("x");
        }
        String mime = MimeMapping.getMimeForType(mimeType);
        if (mime == null || tileDefinition.getSupportedMIMEList().stream()
                                          .noneMatch(type -> mime.equals(MimeMapping.getMimeForType(type)))) {
            throw invalidParameter("output");
        }

        Envelope bounds = getMapBounds(tileDefinition);
        double tileWidth = (bounds.getURX() - bounds.getLLX()) / tilesPerSide;
        double tileHeight = (bounds.getURY() - bounds.getLLY()) / tilesPerSide;
        double llx = bounds.getLLX() + (column - 1) * tileWidth;
        double ury = bounds.getURY() - (row - 1) * tileHeight;
        Envelope envelope = new Envelope(llx, ury - tileHeight, llx + tileWidth, ury);

        if (VECTOR_TILE_MIME.equals(mime)) {
            return NamedMapRenderer.renderVectorTile(tileDefinition.getMapName(), envelope);
        }
        return renderImage(tileDefinition, envelope, mime);
    }

    /**
     * @return the map's expiration date in milliseconds since the epoch, or null
     */
    public Long getMapExpiringDate(ITileDefinition tileDefinition) {
        Calendar expirationDate = tileDefinition.getMapExpirationDate();
        return expirationDate == null ? null : expirationDate.getTimeInMillis();
    }

    /**
     * @return the bounds of the SRS, and false when they are its native bounds (a geographic SRS)
     *     or true when they are calculated by projecting its valid longitude/latitude range
     */
    public ImmutablePair<Envelope, Boolean> getSrsBounds(String srsName) {
        CoordinateReferenceSystem crs;
        try {
            crs = CRS_FACTORY.createFromName(srsName);
        } catch (Proj4jException e) {
            throw invalidParameter("srsName");
        }
        Projection projection = crs.getProjection();
        double minLon = projection.getMinLongitudeDegrees();
        double minLat = projection.getMinLatitudeDegrees();
        double maxLon = projection.getMaxLongitudeDegrees();
        double maxLat = projection.getMaxLatitudeDegrees();
        if (Boolean.TRUE.equals(projection.isGeographic())) {
            return ImmutablePair.of(new Envelope(minLon, minLat, maxLon, maxLat), Boolean.FALSE);
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        ProjCoordinate projected = new ProjCoordinate();
        for (int i = 0; i <= BOUNDS_GRID_STEPS; i++) {
            for (int j = 0; j <= BOUNDS_GRID_STEPS; j++) {
                double lon = minLon + (maxLon - minLon) * i / BOUNDS_GRID_STEPS;
                double lat = minLat + (maxLat - minLat) * j / BOUNDS_GRID_STEPS;
                try {
                    projection.project(new ProjCoordinate(lon, lat), projected);
                } catch (Proj4jException e) {
                    continue;
                }
                if (Double.isFinite(projected.x) && Double.isFinite(projected.y)) {
                    minX = Math.min(minX, projected.x);
                    minY = Math.min(minY, projected.y);
                    maxX = Math.max(maxX, projected.x);
                    maxY = Math.max(maxY, projected.y);
                }
            }
        }
        return ImmutablePair.of(new Envelope(minX, minY, maxX, maxY), Boolean.TRUE);
    }

    private Envelope getMapBounds(ITileDefinition tileDefinition) {
        DoubleRect bounds = tileDefinition.getMapBounds();
        if (bounds == null) {
            return m_srsBounds.computeIfAbsent(tileDefinition.getMapSrsName(), srsName -> getSrsBounds(srsName).getKey());
        }
        return new Envelope(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());
    }

    /**
     * Renders the tile grown by the pad factor on each side, then crops the tile from the centre.
     */
    private byte[] renderImage(ITileDefinition tileDefinition, Envelope envelope, String mime) throws Exception {
        int width = tileDefinition.getTileWidth();
        int height = tileDefinition.getTileHeight();
        int padX = (int) Math.round(width * tileDefinition.getMapPadFactor());
        int padY = (int) Math.round(height * tileDefinition.getMapPadFactor());
        double padWorldX = padX * (envelope.getURX() - envelope.getLLX()) / width;
        double padWorldY = padY * (envelope.getURY() - envelope.getLLY()) / height;
        Envelope paddedEnvelope = new Envelope(envelope.getLLX() - padWorldX, envelope.getLLY() - padWorldY,
                                               envelope.getURX() + padWorldX, envelope.getURY() + padWorldY);
        PaperDimension size = new PaperDimension(width + 2 * padX, height + 2 * padY);
        Double opacity = tileDefinition.getBackgroundOpacity();

        BufferedImage image = m_imagePool.borrowObject(size);
        try {
            Graphics2D graphics = image.createGraphics();
            try {
                graphics.setComposite(AlphaComposite.Src);
                graphics.setColor(new Color(1f, 1f, 1f, opacity == null ? 1f : opacity.floatValue()));
                graphics.fillRect(0, 0, size.getWidth(), size.getHeight());
                graphics.setComposite(AlphaComposite.SrcOver);
                NamedMapRenderer.render(graphics, size.getWidth(), size.getHeight(),
                                        tileDefinition.getNamedMapLocationPath(), paddedEnvelope,
                                        tileDefinition.getMapRenderLabels());
            } finally {
                graphics.dispose();
            }
            return encode(image.getSubimage(padX, padY, width, height), mime);
        } finally {
            m_imagePool.returnObject(size, image);
        }
    }

    /**
     * Encodes with javax.imageio; a format that cannot hold alpha, such as jpeg, is written from an
     * RGB copy on white.
     */
    private static byte[] encode(BufferedImage tile, String mime) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByMIMEType(mime).next();
        BufferedImage encoded = tile;
        if (!writer.getOriginatingProvider().canEncodeImage(tile)) {
            encoded = new BufferedImage(tile.getWidth(), tile.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = encoded.createGraphics();
            graphics.drawImage(tile, 0, 0, Color.WHITE, null);
            graphics.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(encoded);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static MapTilingException invalidParameter(String parameterName) {
        return new MapTilingException(Status.NOT_FOUND, CommonMessage.INVALID_PARAMETER, parameterName);
    }
}
