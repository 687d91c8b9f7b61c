/*
 * Builds the keyed pool of scratch images that tiles are rendered into. Each distinct size key
 * gets its own set of reusable images, which the anonymous factory makes on demand.
 */
package com.zalberio.midev.maptiling.service;

import com.zalberio.midev.unit.PaperDimension;

import java.awt.image.BufferedImage;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.KeyedObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;

/**
 * Creates pools of ARGB images keyed by their size in pixels.
 */
public final class BufferedImageObjectPoolFactory {

    private BufferedImageObjectPoolFactory() {

    }

    public static KeyedObjectPool<PaperDimension, BufferedImage> create() {
        return new GenericKeyedObjectPool<PaperDimension, BufferedImage>(
                new BaseKeyedPooledObjectFactory<PaperDimension, BufferedImage>() {
                    @Override
                    public BufferedImage create(PaperDimension size) {
                        // A newly made image starts fully transparent. A pooled image comes back
                        // holding whatever its last user drew, so a borrower must clear it before
                        // drawing.
                        return new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    }

                    @Override
                    public PooledObject<BufferedImage> wrap(BufferedImage image) {
                        return new DefaultPooledObject<BufferedImage>(image);
                    }
                });
    }
}
