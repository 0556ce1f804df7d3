package utils;

import view.userMsg.Msg;

/**
 * Conversions between text, bytes and hex.
 */
public final class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two bytes a UTF-16 char, high byte first. */
    public static byte[] stringToByteArray(String str) {
        byte[] bytes = new byte[str.length() * 2];
        for (int i = 0; i < str.length(); i++) {
            bytes[2 * i] = (byte) (str.charAt(i) >> 8);
            bytes[2 * i + 1] = (byte) str.charAt(i);
        }
        return bytes;
    }

    /** The inverse of stringToByteArray; an odd last byte is dropped. */
    public static String byteArrToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length / 2);
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            sb.append((char) (((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF)));
        }
        return sb.toString();
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /** Null, after telling the user, when the text is not an even number of hex digits. */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            Msg.error("Encrypted text must be hexadecimal:\n\npairs of 0-9 and A-F only.",
                      "Not Hexadecimal Text");
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private ByteUtils() {}
}
