package com.zalberio.midev.service.maptiling.cache.impl;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.TileKey;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * ITileCache implementation using the file system as backing storage
 * source.
 * <p>This implementation adheres to the following rules
 * <ul>
 * <li>If the tile key has no tenant id, no tenant directory is used.</li>
 * <li>If no tileNamePattern, or one other than row.mimeType and column.mimeType,
 * is provided, the tile name default pattern is row-column.mimeType</li>
 * </ul>
 */
public final class FileSystemTileCache implements ITileCache
{
	private static final String DISK_PATH_PROPERTY = "diskPath";
	private static final String TILE_PATH_PATTERN_PROPERTY = "tilePathPattern";
	private static final String TILE_NAME_PATTERN_PROPERTY ="tileNamePattern";
	private static final String ZERO_BASED_TILE_PROPERTY = "zeroBasedTile";
	
	private String m_diskPath;
	private Map<String, String> m_cacheProperties;
	private String[] m_tilePathPattern;
	private String m_tileNamePattern;
	private boolean m_isZeroBased;
	
	/**
	 * Clear the entire cache.
	 */
	@Override
	public boolean clear()
	{
		boolean cacheCleared = false;
		
		// The root bypasses isInsideCache, so the disk path directory itself is deleted. put
		// recreates it through mkdirs.
		File cacheDirectory = new File(getDiskPath());
		cacheCleared = clearCache(cacheDirectory);

		return cacheCleared;
	}
	
	/**
	 * Clear the cache for a specific tenant.
	 */
	@Override
	public boolean clear(final String tenantID)
	{
		boolean cacheCleared = false;
		
		File cacheDirectory = null;
		// A null tenant clears the entire cache.
		if (tenantID != null)
		{
			cacheDirectory = new File(getDiskPath(), tenantID);	
			if (!isInsideCache(cacheDirectory))
			{
				return false;
			}
		}
		else
		{
			cacheDirectory = new File(getDiskPath());
		}
		cacheCleared = clearCache(cacheDirectory);

		return cacheCleared;
	}	
	
	/**
	 * Clear the cache for a specific map.
	 */
	@Override
	public boolean clear(String tenantID, final String mapName)
	{
		boolean cacheCleared = false;
		
		// Deleting one directory per map is only valid when the map name is the first path
		// segment.
		if (m_tilePathPattern != null &&
				!"mapName".equalsIgnoreCase(m_tilePathPattern[0]))
		{
			throw new MapInfoRuntimeException("Can only apply to the path pattern 'mapName/...'.");
		}
		
		File cacheDirectory = null;
		if (tenantID != null)
		{
			cacheDirectory = new File(getDiskPath(), tenantID + "/" + mapName);
		}
		else
		{
			cacheDirectory = new File(getDiskPath(), mapName);
		}
		
		if (!isInsideCache(cacheDirectory))
		{
			return false;
		}
		
		cacheCleared = clearCache(cacheDirectory);

		return cacheCleared;
	}		
	
	/**
	 * Clear the cache for a specific map at a specified level.
	 */
	@Override
	public boolean clear(final String tenantID, final String mapName, int level)
	{
		boolean cacheCleared = false;
		
		// The length test comes before index 1 so a one-token pattern fails the check rather than
		// overflowing the array.
		if (m_tilePathPattern != null &&
				(!"mapName".equalsIgnoreCase(m_tilePathPattern[0])
				|| m_tilePathPattern.length < 2
				|| !"level".equalsIgnoreCase(m_tilePathPattern[1])))
		{
			throw new MapInfoRuntimeException("Can only apply to the " +
													"path pattern 'mapName/level/...'.");
		}
		
		// Matches the conversion in getCacheRootPath, so with zero-based numbering level 3 clears
		// directory "2".
		if (m_isZeroBased)
		{
			level--;
		}
		
		File cacheDirectory = null;
		if (tenantID != null)
		{
			cacheDirectory = new File(getDiskPath(), tenantID + "/" + mapName + "/" + level);
		}
		else
		{
			cacheDirectory = new File(getDiskPath(), mapName + "/" + level);
		}
		
		if (!isInsideCache(cacheDirectory))
		{
			return false;
		}
		
		cacheCleared = clearCache(cacheDirectory);

		return cacheCleared;
	}	
	
	/**
	 * Clear a tile but not any child tile. 
	 */
	@Override
	public boolean clear(final String tenantID, final String mapName,
						 int level, int row, int column, final String mimeType)
	{
		boolean cacheCleared = false;
		
		// The TileKey constructor takes no tenant id, so the tenant is placed on the security
		// context before the key is built.
		SecurityContextHolder.setTenantID(tenantID);
		
		// Zero based numbering is applied by getCacheRootPath and getTileName
		TileKey tileKey = new TileKey(mapName, level, row, column, mimeType);
		
		File cacheRoot = getCacheRootPath(tileKey);
		File cachedTile = new File(cacheRoot, getTileName(tileKey));
		
		if (!isInsideCache(cachedTile))
		{
			return false;
		}
		
		cacheCleared = clearCache(cachedTile);

		return cacheCleared;
	}	
	
	/**
	 * 
	 * Not supported.
	 */
	@Override
	public boolean clear(final String tenantID, final String mapName, final Envelope envelope)
	{
		throw new MapInfoRuntimeException("Clear by Envelope is not supported.");
	}			
	
	/**
	 * 
	 * Not supported.
	 */	
	@Override
	public boolean clear(final String tenantID, final String mapName, 
							final int level, final Envelope envelope)
	{
		throw new MapInfoRuntimeException("Clear by Envelope is not supported.");
	}	
	
	/**
	 * Gets a file from the file system cache if it has been previously cached.
	 */
	@Override
	public byte[] get(final TileKey tileKey)
	{
		byte[] tile = null;
		File root = getCacheRootPath(tileKey);
		File tileFile = new File(root, getTileName(tileKey));
		
		// A missing directory or an unreadable file both return null, so failures look like cache
		// misses.
		if (root.exists() && isInsideCache(tileFile))
		{
			try 
			{
				tile = FileUtils.readFileToByteArray(tileFile);
			} 
			catch (IOException e) {}
		}
		
		return tile;
	}
	
	/**
	 * Writes the tile to the file system cache.
	 */
	@Override
	public void put(final TileKey tileKey, final byte[] tileValue)
	{
		File root = getCacheRootPath(tileKey);
		String tileNameFromPattern = getTileName(tileKey);
		File tileFile = new File(root, tileNameFromPattern);
		// Checked before mkdirs so no directory is created outside the cache.
		if (!isInsideCache(tileFile))
		{
			throw new MapInfoRuntimeException("Tile path is outside the cache directory.");
		}
		root.mkdirs(); 
		
		try 
		{
			FileUtils.writeByteArrayToFile(tileFile, tileValue);
		} 
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the disk path, the tile path and name patterns and the zero based flag.
	 */
	@Override
	public void setCacheProperties(Map<String, String> cacheProperties) 
	{
		m_cacheProperties = cacheProperties;
		
		// The fields are not reset here. An absent or blank pattern, or a zero-based value other
		// than "true", keeps whatever an earlier call set.
		if (m_cacheProperties == null || m_cacheProperties.isEmpty())
		{
			throw new RuntimeException("Cache configuration is not specified");
		}
		
		if (!m_cacheProperties.containsKey(DISK_PATH_PROPERTY))
		{
			throw new RuntimeException(DISK_PATH_PROPERTY + " property is not specified");
		}
		
		m_diskPath = m_cacheProperties.get(DISK_PATH_PROPERTY);
		
		if (m_cacheProperties.containsKey(TILE_PATH_PATTERN_PROPERTY))
		{
			String tilePathPattern = m_cacheProperties.get(TILE_PATH_PATTERN_PROPERTY);
			if (tilePathPattern != null && !tilePathPattern.trim().isEmpty())
			{
				// Example: "mapName/level/row" becomes ["mapName", "level", "row"].
				m_tilePathPattern = tilePathPattern.split("/");
			}
		}
		
		if (m_cacheProperties.containsKey(TILE_NAME_PATTERN_PROPERTY))
		{
			String tileNamePattern = m_cacheProperties.get(TILE_NAME_PATTERN_PROPERTY);
			if (tileNamePattern != null && !tileNamePattern.trim().isEmpty())
			{
				m_tileNamePattern = tileNamePattern;
			}
			
		}	
		
		if (m_cacheProperties.containsKey(ZERO_BASED_TILE_PROPERTY))
		{
			String isZeroBased = m_cacheProperties.get(ZERO_BASED_TILE_PROPERTY);
			if ("TRUE".equalsIgnoreCase(isZeroBased))
			{
				m_isZeroBased = true;
			}
		}		
	}
	
	/**
	 * Get the disk path for the cache.
	 * @return disk path
	 * @throws RuntimeException if cache configuration is not specified
	 */
	public String getDiskPath()
	{
		// Guards against use before setCacheProperties has run.
		if (m_cacheProperties == null)
		{
			throw new RuntimeException("Cache configuration is not specified");
		}
		
		return m_diskPath;
	}
	
	/**
	 * Get the cache file path for the request location from the tile pattern.
	 * @param tileKey the key of the cached file
	 * @return the path of cached file
	 * @throws RuntimeException if cache configuration is not specified
	 */
	protected File getCacheRootPath(final TileKey tileKey)
	{
		if (m_cacheProperties == null)
		{
			throw new RuntimeException("Cache configuration is not specified");
		}
		
		TileKey convertedTileKey = checkZeroBasedNumbering(tileKey);
		String cacheRelativePath = null;

		// Get the relative to the cache path directory
		if (m_tilePathPattern != null)
		{
			StringBuilder sb = new StringBuilder();
			
			if (convertedTileKey.getTenantID() != null)
			{
				sb.append(convertedTileKey.getTenantID()).append("/");
			}
			
			// Tokens match case-insensitively, unknown tokens are skipped, and each one adds a
			// trailing slash. Example: tenant "t1", pattern "mapName/level", map "roads", level 3
			// gives "t1/roads/3/".
			for (String token : m_tilePathPattern)
			{
				if ("mapName".equalsIgnoreCase(token))
				{
					sb.append(convertedTileKey.getMapName()).append("/");					
				}
				else if ("level".equalsIgnoreCase(token))
				{
					sb.append(convertedTileKey.getLevel()).append("/");			
				}
				else if ("row".equalsIgnoreCase(token))
				{
					sb.append(convertedTileKey.getRow()).append("/");			
				}
				else if ("column".equalsIgnoreCase(token))
				{
					sb.append(convertedTileKey.getColumn()).append("/");			
				}
				else if ("mimeType".equalsIgnoreCase(token))
				{
					sb.append(convertedTileKey.getMimeType()).append("/");			
				}
			}
			cacheRelativePath = sb.toString();
		}
		else
		{
			cacheRelativePath = getDefaultFilePath(convertedTileKey);
		}
		return new File(getDiskPath(), cacheRelativePath);
	}
	
	/**
	 * Default relative path: [tenantID/]mapName/level.
	 * The tile key is expected to be already converted for zero based numbering.
	 */
	private String getDefaultFilePath(TileKey tileKey)
	{
		String defaultFilePath = null;
		
		if (tileKey.getTenantID() != null)
		{
			defaultFilePath = tileKey.getTenantID() + "/" 
						+ tileKey.getMapName() + "/" + tileKey.getLevel();
		}
		else
		{
			defaultFilePath = tileKey.getMapName() + "/" + tileKey.getLevel();
		}
		
		return defaultFilePath;
	}
	
	
	/**
	 * Builds the tile file name from the tile name pattern.
	 */
	protected String getTileName(final TileKey tileKey)
	{
		TileKey convertedTileKey = checkZeroBasedNumbering(tileKey);
		
		StringBuilder sb = new StringBuilder();

		if ("row.mimeType".equalsIgnoreCase(m_tileNamePattern)
				|| "column.mimeType".equalsIgnoreCase(m_tileNamePattern))
		{
			if ("row.mimeType".equalsIgnoreCase(m_tileNamePattern))
			{
				sb.append(convertedTileKey.getRow()).append(".");
				sb.append(convertedTileKey.getMimeType()).append("/");
			} 
			else if ("column.mimeType".equalsIgnoreCase(m_tileNamePattern))
			{
				sb.append(convertedTileKey.getColumn()).append(".");
				sb.append(convertedTileKey.getMimeType()).append("/");
			}
		}
		else
		{
			// Default name is row-column.mimeType. Example: row 4, column 7, "png" gives
			// "4-7.png", or "3-6.png" when zero-based.
			sb.append(convertedTileKey.getRow()).append("-").append(convertedTileKey.getColumn())
				.append(".").append(convertedTileKey.getMimeType());
		}
		
		return sb.toString();
	}	
	
	/**
	 * Resolves both paths to absolute, normalized form so segments like ".." cannot escape the
	 * disk path. The cache root itself is also rejected, so a name such as "." cannot wipe the
	 * whole cache. Example: tenant "../x" normalizes outside the base and returns false.
	 */
	private boolean isInsideCache(final File file)
	{
		Path base = new File(getDiskPath()).toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
	
	private static boolean clearCache(final File file)
	{
		boolean clearCache = false;
		try 
		{
			// Returns false when nothing exists. forceDelete removes directories recursively, and
			// an IOException also yields false.
			if (file.exists())
			{
				FileUtils.forceDelete(file);
				clearCache = true;
			}
		} 
		catch (IOException e)
		{
			// A failed deletion is reported as not cleared.
		}
		return clearCache;
	}
	
	/**
	 * Returns a new key with level, row and column each lowered by one, leaving the caller's key
	 * unchanged. Example: 3/4/7 becomes 2/3/6.
	 */
	private TileKey checkZeroBasedNumbering(TileKey key)
	{
		if (m_isZeroBased)
		{
			return new TileKey(key.getMapName(), key.getLevel() - 1, 
					key.getRow() - 1, key.getColumn() - 1, key.getMimeType());
		}
		
		return key;
	}
}
