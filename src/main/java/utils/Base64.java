package utils;

/** Base64 text of binary data, as web pages and the server write it. */
public final class Base64 {
    private Base64() {
    }

    /**
     * The bytes the Base64 text (as bytes) stands for; line breaks in it are ignored.
     * @throws IllegalArgumentException when the text is not Base64
     */
    public static byte[] decode(byte[] base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }

    /**
     * The Base64 text of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
