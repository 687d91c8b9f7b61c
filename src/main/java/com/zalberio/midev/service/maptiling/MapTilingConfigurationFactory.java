/*
 * Creates the map-tiling configuration by passing the given reader straight to
 * MapTilingConfigurationReader.read, which fits that parsing into the generic
 * IConfigurationFactory contract.
 */
package com.zalberio.midev.service.maptiling;

import com.zalberio.midev.configuration.IConfigurationFactory;
import com.zalberio.midev.configuration.IConfigurationReader;
import com.zalberio.midev.maptiling.configuration.IMapTilingConfiguration;
import com.zalberio.midev.maptiling.configuration.MapTilingConfigurationReader;

public class MapTilingConfigurationFactory implements IConfigurationFactory<IMapTilingConfiguration> {
    @Override
    public IMapTilingConfiguration create(IConfigurationReader reader) {
        return MapTilingConfigurationReader.read(reader);
    }
}
