package com.zalberio.midev.service.maptiling.rest;

/**
 * Request, header and map property keys used by the map tiling service.
 */
public interface MapTilingKeys 
{

	/** The name of a resource such as a map or layer */
	public final static String KEY_NAME = "name";
	
	/** The level constant used to retrieve tiles */
	public final static String KEY_LEVEL = "level";
	
	/** The column constant used to retrieve tiles */
	public final static String KEY_COLUMN = "col";
	
	/** The row constant for retrieve tiles. */
	public final static String KEY_ROW = "row";
	
	/** The Layers to display on the map tile */
	public final static String KEY_LAYERS = "layers";
	
	/** The screen X position */
	public final static String KEY_SCREENX = "screenX";
	
	/** The screen Y position */
	public final static String KEY_SCREENY = "screenY";
	
	/** The view envelope name */
	public final static String KEY_VIEW = "view";
	
	/** The world X coordinate */
	public final static String KEY_WORLDX = "worldX";
	
	/** The world Y coordinate */
	public final static String KEY_WORLDY = "worldY";
	
	/** 
	 * When retrieving a map's representation, a clients use the KEY_OUTPUT parameter to 
	 * indicate the type of representation desired.
	 */
	public final static String KEY_OUTPUT = "output";	
	
	/** 
	 * When retrieving a resource such as a tile, map properties,
	 * or named requests from the map service, a client
	 * can specify the desired caching behavior.
	 */
	public final static String KEY_CACHE_CONTROL = "cache-control";
	
	/**
	 * The Expires header, a time after which cached data
	 * is considered stale.
	 */
	public final static String KEY_EXPIRES = "Expires";	
	
	/** 
	 * Cache control value that disables caching.
	 */
	public final static String NO_CACHE_KEY = "no-cache";
	
	/**
	 * The cache_enabled configuration key of a resource.
	 */
	public final static String KEY_CACHE_ENABLED = "cache_enabled";
	
	/**
	 * The default mime type.
	 */
	public final static String DEFAULT_MIME = "application/json";
	
	
	/** The mapName of a map */
	public final static String KEY_MAP_NAME = "mapName";
	
	/** The X coord of a location */
	public final static String KEY_MAP_X = "x";
	
	/** The Y coord of a location */
	public final static String KEY_MAP_Y = "y";
	
	/** The extension of a map */
	public final static String KEY_MAP_EXT = "ext";
	
	/** The level of a map */
	public final static String KEY_MAP_LEVEL = "level";
	
	/** The maximum level of a map */
	public final static String KEY_MAP_MAXIMUM_LEVEL = "maximumLevel";
	
	/** The minimum level of a map */
	public final static String KEY_MAP_MINIMUM_LEVEL = "minimumLevel";
	
	/** The coord sys of a map */
	public final static String KEY_MAP_COORDSYS= "coordSys";
	
	/** The description of a map */
	public final static String KEY_MAP_DESCRIPTION = "description";
	
	/** The tile width of a map */
	public final static String KEY_MAP_TILE_WIDTH = "tileWidth";
	
	/** The tile height of a map */
	public final static String KEY_MAP_TILE_HEIGHT = "tileHeight";
	
	/** The bounds of a map */
	public final static String KEY_MAP_BOUNDS = "bounds";
	
	/** The list of types a map can be exported */
	public final static String KEY_MAP_OUTPUT_TYPES = "outputTypes";
	
	/** The resolution of a map */
	public final static String KEY_MAP_RESOLUTION = "mapResolution";
	
	/** The map rendering */
	public final static String KEY_MAP_RENDERING = "mapRendering";
	
	/** The location of a named map */
	public final static String KEY_MAP_LOCATION = "namedMapLocation";
	
	/** An expire date of a map */
	public final static String KEY_MAP_EXPIRATION_DATE = "mapExpirationDate";
	
	/** Indicates if labels should be rendered */
	public final static String KEY_MAP_RENDER_LABELS = "renderLabels";
	
	/** The pad factor of a map */
	public final static String KEY_MAP_PAD_FACTOR = "mapPadFactor";
	
	/** The rendering type for a raster map */
	public final static String KEY_MAP_RASTER_RENDERING = "rasterRendering";
	
	/** Opacity for the background */
	public final static String KEY_MAP_BACKGROUND_OPACITY = "backgroundOpacity";
	
	/** Maximum max-age to be set on a map tile */
	public final static String KEY_MAP_MAX_AGE = "maxAge";
	
	/** Max X coords for a map's bounds */
	public final static String KEY_MAP_MAX_X = "maxX";
	
	/** Max Y coords for a map's bounds */
	public final static String KEY_MAP_MAX_Y = "maxY";
	
	/** Min X coords for a map's bounds */
	public final static String KEY_MAP_MIN_X = "minX";
	
	/** Min Y coords for a map's bounds */
	public final static String KEY_MAP_MIN_Y = "minY";
	
}
