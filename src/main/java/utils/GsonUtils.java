/*
 * Parses JSON into the generic type a TypeToken carries, through utilcode's GsonUtils.
 */
package utils;

import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    public static <T> T parseJson(String json, TypeToken<T> type) {
        return com.blankj.utilcode.util.GsonUtils.fromJson(json, type.getType());
    }
}
