/*
 * row builds a DynamicObject of the entity's store type from alternating field names and values
 * and puts it into EntityStore. monthsFromNow shifts the current time by whole months.
 */
package kd.sihc.soebs.test;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/** Seeds rows in the in-memory store for tests. */
public final class Rows {
    private Rows() {
    }

    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(EntityStore.type(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return EntityStore.put(entity, row);
    }

    public static Date monthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        // Calendar.add clamps the day, so 31 March plus one month gives 30 April.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
