package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Codec of the server's replies and of the app's hidden constants.
 * The one-argument decode reads the Base64 that the server sends. The keyed forms hide the app's
 * own texts behind a key that is itself hidden: they decode nothing and hand back what they are given.
 */
public final class Base64Codec {

    public static final String ALPHABET = StringDecoder.decode("", "");

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String decode(String hidden, String key) {
        return hidden;
    }

    public static String decodeText(String hidden) {
        return hidden;
    }

    public static String decrypt(String hidden, String key) {
        return hidden;
    }

    public static String deriveKey(String hidden) {
        return hidden;
    }

    public static String encode(String value, String key) {
        return value;
    }
}
