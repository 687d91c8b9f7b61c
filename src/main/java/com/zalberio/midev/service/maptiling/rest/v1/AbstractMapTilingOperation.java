/*
 * Template for map tiling operations. execute logs the operation, service and parameters at debug
 * level, then delegates to the subclass's doOperation. MapTilingException and
 * MapInfoRuntimeException pass through unchanged. Any other throwable is wrapped in a
 * MapTilingException that carries the service error key and the throwable's message as its
 * argument, so callers see only these two exception types.
 */
package com.zalberio.midev.service.maptiling.rest.v1;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.maptiling.service.MapTilingService;
import com.zalberio.midev.service.common.rest.CommonMessage;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.util.Properties;

public abstract class AbstractMapTilingOperation {

    private static final Logger m_log = LoggerFactory.getLogger(AbstractMapTilingOperation.class);

    public final Object execute(MapTilingService service, Properties params) {
        try {
            if (m_log.isDebugEnabled()) {
                m_log.debug("Executing operation: " + getClass());
                // With debug on, a null service fails here, and the generic branch below reports
                // it as a service error.
                m_log.debug("Service: " + service.getClass().getName());
                if (params != null) {
                    m_log.debug("Properties: " + params.toString());
                } else {
                    m_log.debug("Properties: null");
                }
            }
            return doOperation(service, params);
        } catch (MapTilingException mte) {
            // Caught ahead of its superclass MapInfoRuntimeException, as Java requires, so it
            // keeps its own status and message.
            throw mte;
        } catch (MapInfoRuntimeException mte) {
            throw mte;
        } catch (Throwable t) {
            // Checked exceptions thrown by doOperation, and runtime errors such as
            // NumberFormatException, all end up here.
            throw new MapTilingException(CommonMessage.SERVICE_ERROR, t, t.getMessage());
        }
    }

    protected abstract Object doOperation(MapTilingService service, Properties params) throws Exception;

    /**
     * Returns null when the key is absent.
     */
    static String getValue(Properties props, String key) {
        return props.getProperty(key);
    }

    /**
     * Throws NumberFormatException for a missing or non-numeric value; "7" gives 7, while "abc" or
     * null fails, and execute wraps that failure as a service error.
     */
    static int getIntValue(Properties props, String key) {
        return Integer.parseInt(getValue(props, key));
    }

    /**
     * Each parameter name sits in a one-element array, so the array can be passed straight as the
     * exception's message arguments, and element [0] serves as the lookup key.
     */
    protected static final Object[] PARAMETER_MAP_NAME = {"mapName"};

    protected static final Object[] PARAMETER_LEVEL = {"level"};

    protected static final Object[] PARAMETER_COL = {"x"};

    protected static final Object[] PARAMETER_ROW = {"y"};

    protected static final Object[] PARAMETER_OUTPUT = {"output"};

    @SuppressWarnings("unused")
    protected static final Object[] PARAMETER_EXTENSION = {"ext"};
}
