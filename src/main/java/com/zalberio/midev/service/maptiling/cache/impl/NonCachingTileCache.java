/*
 * Implements the tile cache contract without keeping any tiles. Each get reports a miss, put and
 * setCacheProperties ignore their arguments, and every clear overload returns true without
 * touching anything.
 */
package com.zalberio.midev.service.maptiling.cache.impl;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.service.maptiling.cache.ITileCache;
import com.zalberio.midev.service.maptiling.cache.TileKey;

import java.util.Map;

/**
 * ITileCache implementation that does not cache. get() always returns null (cache miss).
 *
 */
public final class NonCachingTileCache implements ITileCache
{

	@Override
	public boolean clear() 
	{	
		// Returns true because there is never anything stored to remove.
		return true;
	}

	@Override
	public boolean clear(final String tenantID)
	{
		return true;
	}

	@Override
	public boolean clear(final String tenantID, final String mapName) 
	{
		return true;
	}
	
	@Override
	public boolean clear(final String tenantID, final String mapName, final int level) 
	{
		return true;
	}

	@Override
	public boolean clear(final String tenantID, final String mapName, 
							final int level, final int row, 
							final int column, final String mimeType)
	{
		return true;
	}

	@Override
	public boolean clear(final String tenantID, final String mapName, final Envelope envelope) 
	{
		// Unlike FileSystemTileCache, which throws for envelope clears, this reports success.
		return true;
	}

	@Override
	public boolean clear(final String tenantID, final String mapName, 
								final int level, final Envelope envelope) 
	{
		return true;
	}
	
	@Override
	public byte[] get(final TileKey tileKey) 
	{
		// A null result is the cache-miss signal, so every lookup misses.
		return null;
	}

	@Override
	public void put(final TileKey tileKey, final byte[] tileValue)
	{		
	}

	/**
	 * Accepts any map, including null or empty, so this cache needs no configuration.
	 */
	@Override
	public void setCacheProperties(Map<String, String> cacheProperties) 
	{
	}
}
