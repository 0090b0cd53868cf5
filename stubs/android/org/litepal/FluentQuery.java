// Stand-in for LitePal's FluentQuery (org.litepal): where(...).find/findFirst over the mapped table.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    /**
     * Rows are always sorted by id here, so findFirst gives the lowest id; LitePal applies no
     * order unless order() is called.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        List<T> result = new ArrayList<>();
        List<Field> fields = LitePal.columns(modelClass);
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    f.set(model, read(cursor, cursor.getColumnIndexOrThrow(f.getName()), f.getType()));
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignBaseObjId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) return type.isPrimitive() ? readPrimitiveDefault(type) : null;
        if (type == String.class) return c.getString(i);
        if (type == Integer.class || type == int.class) return c.getInt(i);
        if (type == Long.class || type == long.class) return c.getLong(i);
        if (type == Boolean.class || type == boolean.class) return c.getInt(i) != 0;
        if (type == Double.class || type == double.class) return c.getDouble(i);
        return c.getFloat(i);
    }

    private static Object readPrimitiveDefault(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0.0;
        return 0f;
    }
}
