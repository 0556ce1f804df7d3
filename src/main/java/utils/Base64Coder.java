package utils;

import java.util.Base64;

/**
 * Base 64 text of bytes, as the key exports write it.
 */
public final class Base64Coder {

    public static char[] encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes).toCharArray();
    }

    /** @throws IllegalArgumentException when the text is not base 64 */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.trim());
    }

    private Base64Coder() {}
}
