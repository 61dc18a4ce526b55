package com.welvedor.tas;

import java.util.Properties;

/**
 * A <code>Group</code> object represents a VIC group a user belongs to. It is read from a
 * [GROUP] block of the login document.
 *
 * @see com.welvedor.tas.User#getGroups()
 */
public final class Group {
    
    private long idGroup;     // IDGROUP
    private String groupName; // Group
    
    /**
     * IDGROUP is required: a missing or invalid value is reported as IllegalArgumentException
     * naming the key. The authentication is not kept, since a group fetches no document.
     */
    protected Group(Authentication authentication, Properties groupProps) throws IllegalArgumentException {
        idGroup = Util.getRequiredLong(groupProps, "IDGROUP");
        groupName = groupProps.getProperty("Group");
    }
    
    /**
     * Gets the group id.
     *
     * @return The group's id.
     */
    public long getID() {
        return idGroup;
    }
    
    /**
     * Gets the group name.
     *
     * @return The group's name.
     */
    public String getName() {
        return groupName;
    }
}
