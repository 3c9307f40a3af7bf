/*
 * Forwards text to utilcode's ClipboardUtils, which puts it on the system clipboard.
 */
package utils;

public class ClipboardUtils {
    public static void copyText(CharSequence text) {
        com.blankj.utilcode.util.ClipboardUtils.copyText(text);
    }
}
