package com.welvedor.tas;

import java.util.Properties;

/**
 * An <code>ApplicationException</code> is thrown when the TAS answers with a [TASERROR] section,
 * for example when the user name or password is wrong.
 */
public class ApplicationException extends TASException {
    
    /**
     * Creates an exception from the properties of a [TASERROR] section.
     *
     * @param errorProps The section's properties; its message is the TAS_ERRMSG value.
     */
    public ApplicationException(Properties errorProps) {
        super(errorProps.getProperty("TAS_ERRMSG"));
    }
}
