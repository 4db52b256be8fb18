/*
 * Base for records that keep their values in a map from field name to a value paired with an
 * optional hint, tagged with a realm string. Subclasses write only through setField, which locks
 * the map for each put.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

import java.util.HashMap;

public class Dao {

    /**
     * SHORT is the only hint, set by DateDao on each date part.
     */
    public enum Hint { SHORT };

    public static class DaoField {
        final public Object value;
        final public Object hint;

        public DaoField(Object value, Object hint) {
            this.value = value;
            this.hint = hint;
        }
    }

    private final String _realm;

    private final HashMap<String, DaoField> _data;

    Dao(String realm) {
        _realm = realm;
        _data = new HashMap<>();
    }

    public String getRealm() {
        return _realm;
    }

    /**
     * Returns the same map instance that setField writes to, not a copy, so values set later show
     * up in it.
     */
    public HashMap<String, DaoField> getData() {
        HashMap<String, DaoField> returnData;

        synchronized (_data) {
            returnData = _data;
        }

        return returnData;
    }

    /**
     * Package-private, so only classes in this package write fields; a repeated key replaces the
     * earlier entry.
     */
    void setField(String field, Object value, Object hint) {
        synchronized (_data) {
            _data.put(field, new DaoField(value, hint));
        }
    }
}
