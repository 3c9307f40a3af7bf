/*
 * Delegates to the org.xxtea library, returning the encrypted data as Base64 text.
 */
package com.weldemex.kuozhi.util.encrypt;

public class XXTEA {
    public static String encryptToBase64String(String data, String key) {
        return org.xxtea.XXTEA.encryptToBase64String(data, key);
    }
}
