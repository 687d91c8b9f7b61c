package com.zalberio.midev.util;

import java.text.MessageFormat;

/**
 * Unchecked exception whose message is a key looked up in a resource bundle chain and formatted
 * with the given arguments. A key that no bundle holds is used as the message itself.
 */
public class MapInfoRuntimeException extends RuntimeException {

    private static final ResourceBundleChain COMMON_RBC =
            ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.util.Common");

    private final String m_messageKey;
    private final Object[] m_messageArgs;

    public MapInfoRuntimeException(String messageKey) {
        this(messageKey, (Throwable) null);
    }

    public MapInfoRuntimeException(String messageKey, Throwable cause) {
        this(messageKey, cause, new Object[0]);
    }

    public MapInfoRuntimeException(String messageKey, Object... messageArgs) {
        this(messageKey, null, messageArgs);
    }

    public MapInfoRuntimeException(String messageKey, Throwable cause, Object... messageArgs) {
        super(messageKey, cause);
        m_messageKey = messageKey;
        m_messageArgs = messageArgs;
    }

    /**
     * The chain the message key is looked up in; subclasses add their own bundles.
     */
    protected ResourceBundleChain getResourceBundleChain() {
        return COMMON_RBC;
    }

    /**
     * The key's text formatted with the arguments, or the key itself when no bundle holds it.
     */
    @Override
    public String getMessage() {
        String pattern = getResourceBundleChain().getString(m_messageKey);
        return pattern == null ? m_messageKey : MessageFormat.format(pattern, m_messageArgs);
    }
}
