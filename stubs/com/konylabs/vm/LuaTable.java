// Stand-in for the app runtime that loads the plug-in: a script table.
package com.konylabs.vm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LuaTable {

    /** The array part. */
    public final List<Object> list = new ArrayList<>();

    /** The keyed part. */
    public final Hashtable<Object, Object> map = new Hashtable<>();

    public Object getTable(Object key) {
        return map.get(key);
    }

    /** A null value removes the key. */
    public void setTable(Object key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
