package com.welvedor.tas;

import java.util.Properties;

/**
 * An <code>SQLException</code> is thrown when the TAS answers with a [SQLERROR] section, telling
 * that its database failed.
 */
public class SQLException extends TASException {
    
    /**
     * Creates an exception from the properties of a [SQLERROR] section.
     *
     * @param errorProps The section's properties; its message is the SQL_ERRMSG value.
     */
    public SQLException(Properties errorProps) {
        super(errorProps.getProperty("SQL_ERRMSG"));
    }
}
