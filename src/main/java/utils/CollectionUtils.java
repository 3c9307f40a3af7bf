/*
 * Delegates the empty check for a collection to utilcode's CollectionUtils.
 */
package utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return com.blankj.utilcode.util.CollectionUtils.isEmpty(collection);
    }
}
