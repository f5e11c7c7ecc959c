package unnamed;

// The alphabet along which ShiftCipher moves characters.
public class ShiftKeySource {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public String getAlphabet() {
        return ALPHABET;
    }
}
