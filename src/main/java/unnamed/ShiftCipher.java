package unnamed;

// Last step of the config payload decrypt: moves each character of the key source's alphabet
// by a number of places along it; characters outside the alphabet stay as they are.
public class ShiftCipher {
    private ShiftKeySource keySource;

    public void setKeySource(ShiftKeySource keySource) {
        this.keySource = keySource;
    }

    public String apply(String value, int shift) {
        String alphabet = keySource.getAlphabet();
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            int i = alphabet.indexOf(c);
            out.append(i < 0 ? c : alphabet.charAt(Math.floorMod(i + shift, alphabet.length())));
        }
        return out.toString();
    }
}
