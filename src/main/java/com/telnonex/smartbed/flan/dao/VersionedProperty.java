package com.telnonex.smartbed.flan.dao;

import de.greenrobot.dao.Property;

/**
 * A greenDAO property that also knows its SQL type and the schema version that added its column
 * (-1 for an original column), so the addMissingColumns upgrades can add the columns by version.
 */
public class VersionedProperty extends Property {
    public final String sqlType;
    public final int sinceVersion;

    public VersionedProperty(int ordinal, Class<?> type, String name, boolean primaryKey,
                             String columnName, String sqlType, int sinceVersion) {
        super(ordinal, type, name, primaryKey, columnName);
        this.sqlType = sqlType;
        this.sinceVersion = sinceVersion;
    }
}
