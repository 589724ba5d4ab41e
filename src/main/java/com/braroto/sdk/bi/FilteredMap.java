/*
 * A HashMap that stores a pair only when its value is neither empty nor "-"; otherwise it returns
 * "" and leaves the map unchanged.
 */
package com.braroto.sdk.bi;

import android.text.TextUtils;

import java.util.HashMap;

public class FilteredMap extends HashMap {
    @Override
    public Object put(Object key, Object value) {
        return putNonEmpty((String) key, (String) value);
    }

    public String putNonEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value) && !"-".equals(value)) {
            return (String) super.put(key, value);
        }
        return "";
    }
}
