/*
 * Decrypts data in an XXTEA-style block scheme. Bytes are packed little-endian into 32-bit words
 * and the key is cut or padded to 16 bytes. The words are then unmixed in reverse order over
 * several rounds using mix. The last resulting word is read as the plaintext's byte length.
 * decryptString adds Base64 decoding and charset conversion, and null is returned when the length
 * check fails or a charset is unsupported.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA tabanlı blok şifre çözme implementasyonu
 */
public abstract class XteaCipher {

    /**
     * Şifre çözme işlemi
     */
    public static final byte[] decrypt(byte[] input, String key) {
        try {
            // The charset is looked up by name; an unsupported name makes this overload return
            // null.
            byte[] keyBytes = key.getBytes(StringDecoder.decode("", ""));
            return decrypt(input, keyBytes);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Şifre çözme işlemi (byte array key)
     */
    public static final byte[] decrypt(byte[] input, byte[] key) {
        // Empty input returns the same array unchanged.
        if (input.length == 0) return input;
        
        int[] data = bytesToInts(input, false);
        int[] keyInts = bytesToInts(padKey(key), false);
        int[] result = decipher(data, keyInts);
        return intsToBytes(result, true);
    }

    /**
     * Şifre çözme algoritması
     */
    public static int[] decipher(int[] data, int[] key) {
        int last = data.length - 1;
        // Data with fewer than two words is returned undeciphered. For 4 bytes of input,
        // intsToBytes then reads that single word as the length, which must lie between -3 and 0.
        if (last < 1) {
            return data;
        }
        int y = data[0];
        // For example, 4 words give 52/4+6 = 19 rounds and 20 words give 8. sum starts at rounds
        // times the constant, with int overflow wrapping, and reaches exactly 0 after rounds
        // subtractions.
        int rounds = 52 / data.length + 6;
        int sum = rounds * 772515655;
        while (sum != 0) {
            // Bits 2 and 3 of sum give e, which is XORed with the low two bits of p to pick one of
            // the four key words.
            int e = sum >>> 2 & 3;
            int p = last;
            while (p > 0) {
                // Words are processed from last down to 1. Each uses its predecessor as z and the
                // word just updated after it as y. Word 0 then uses the last word as z.
                y = data[p] - mix(sum, y, data[p - 1], p, e, key);
                data[p] = y;
                --p;
            }
            y = data[0] - mix(sum, y, data[last], 0, e, key);
            data[0] = y;
            sum -= 772515655;
        }
        return data;
    }

    /**
     * XXTEA karıştırma fonksiyonu
     */
    public static int mix(int sum, int y, int z, int p, int e, int[] key) {
        // + binds tighter than ^, so this is (A + B) ^ ((sum ^ y) + (keyword ^ z)).
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[(p & 3) ^ e] ^ z);
    }



    /**
     * String versiyonu - şifre çözme
     */
    public static final String decryptString(String input, String key) {
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            byte[] decrypted = decrypt(data, key);
            if (decrypted == null) return null;
            return new String(decrypted, StringDecoder.decode("", ""));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Key'i 16 byte'a getir
     */
    public static byte[] padKey(byte[] key) {
        // A 16-byte key is returned as is, a shorter key is zero-padded (10 bytes gain 6 zeros),
        // and a longer key is cut to its first 16 bytes.
        if (key.length == 16) return key;
        
        byte[] result = new byte[16];
        if (key.length < 16) {
            System.arraycopy(key, 0, result, 0, key.length);
        } else {
            System.arraycopy(key, 0, result, 0, 16);
        }
        return result;
    }

    /**
     * Int array'i byte array'e çevir
     */
    public static byte[] intsToBytes(int[] array, boolean includeLength) {
        int n = array.length << 2;
        if (includeLength) {
            int length = array[array.length - 1];
            // The stored length must fill every word but the last with at most 3 spare bytes. For
            // 3 words, n = 12 and the length must be 5 to 8. Bytes are then taken from the start.
            if (length < n - 7 || length > n - 4) {
                return null;
            }
            n = length;
        }
        
        byte[] result = new byte[n];
        for (int i = 0; i < n; ++i) {
            result[i] = (byte)(array[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    /**
     * Byte array'i int array'e çevir
     */
    public static int[] bytesToInts(byte[] input, boolean includeLength) {
        // Word count is the byte count divided by 4, rounded up. For example, 5 bytes give 2
        // words, and the second word holds the last byte in its low 8 bits.
        int n = (input.length & 3) == 0 ? input.length >>> 2 : (input.length >>> 2) + 1;
        int[] result = includeLength ? new int[n + 1] : new int[n];
        
        if (includeLength) {
            result[n] = input.length;
        }
        
        for (int i = 0; i < input.length; ++i) {
            // Masking with 255 stops negative bytes from sign-extending into the higher bits of
            // the word.
            result[i >>> 2] |= (255 & input[i]) << ((i & 3) << 3);
        }
        return result;
    }
}
