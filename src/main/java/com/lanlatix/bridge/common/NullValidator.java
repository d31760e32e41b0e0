/*
 * Uses reflection to find null fields on an object and logs each one under the caller's tag,
 * returning whether any was found.
 */
package com.lanlatix.bridge.common;

import java.lang.reflect.Field;

public class NullValidator {

    public static boolean checkObjectFieldsByNull(final Object object, final String tag) {
        // Only fields declared on the runtime class itself, static ones included; inherited fields
        // are not checked.
        Field[] fields = object.getClass().getDeclaredFields();
        boolean nullFieldFound = false;

        for (Field field : fields) {
            if (NullValidator.isNullField(field, object)) {
                nullFieldFound = true;
                Log.d(tag, field.getName() + " value is missing, something wrong");
            }
        }

        return nullFieldFound;
    }

    public static boolean isNullField(Field field, Object object) {
        field.setAccessible(true);
        // Starts true, so a field whose read throws counts as null.
        boolean anyNullValue = true;
        try {
            if (field.get(object) != null) {
                anyNullValue = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anyNullValue;
    }
}
