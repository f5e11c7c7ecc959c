package unnamed;

/** The app's hidden strings pass through here; it returns the first argument unchanged. */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }
}
