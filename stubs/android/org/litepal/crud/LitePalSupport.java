// Stand-in for LitePal's LitePalSupport (org.litepal.crud): the base of mapped models, with save and updateAll.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private transient long baseObjId;

    /** Inserts a new row, or updates this object's row once it has one. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                LitePal.put(values, f, f.get(this));
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be read throws here, while LitePal's own save() catches failures
            // and returns false (saveThrows() is the call that throws there).
            throw new IllegalStateException(e);
        }
        String table = LitePal.tableName(getClass());
        if (baseObjId > 0) {
            return LitePal.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = LitePal.getDatabase().insert(table, null, values);
        return baseObjId > 0;
    }

    /**
     * Writes to every row matching the conditions the fields whose values differ from a new
     * instance's; returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        ContentValues values = new ContentValues();
        try {
            Object defaults = getClass().getDeclaredConstructor().newInstance();
            for (Field f : LitePal.columns(getClass())) {
                Object value = f.get(this);
                if (value == null ? f.get(defaults) != null : !value.equals(f.get(defaults))) {
                    LitePal.put(values, f, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (values.size() == 0) return 0;
        return LitePal.getDatabase().update(LitePal.tableName(getClass()), values,
                LitePal.clause(conditions), LitePal.args(conditions));
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
