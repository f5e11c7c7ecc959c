/*
 * Round-trip test for XteaCipher.decrypt: a local XXTEA encryption, built from XteaCipher's own
 * bytesToInts, padKey, mix and intsToBytes, encrypts a JSON text, and decrypt must give back the
 * same bytes for a short key and a long one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XteaCipherTest {
    static final int DELTA = 772515655;

    // XXTEA encryption with the app's constant: the counterpart of XteaCipher.decipher
    static byte[] encrypt(byte[] plain, byte[] key) {
        int[] v = XteaCipher.bytesToInts(plain, true);
        int[] k = XteaCipher.bytesToInts(XteaCipher.padKey(key), false);
        int n = v.length - 1, z = v[n], y, sum = 0;
        for (int q = 6 + 52 / v.length; q > 0; q--) {
            sum += DELTA;
            int e = sum >>> 2 & 3;
            for (int p = 0; p <= n; p++) {
                // Each word is mixed with its right neighbour y, which wraps to v[0] at the end,
                // and its left one z, which starts as v[n] and then carries the word just updated.
                y = v[p == n ? 0 : p + 1];
                z = v[p] += XteaCipher.mix(sum, y, z, p, e, k);
            }
        }
        return XteaCipher.intsToBytes(v, false);
    }

    @Test
    public void decryptsWhatTheSameAlgorithmEncrypted() {
        byte[] plain = "{\"server\":\"host.test\",\"port\":443}".getBytes(StandardCharsets.UTF_8);
        byte[] shortKey = "k3y".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(plain, XteaCipher.decrypt(encrypt(plain, shortKey), shortKey));
        // keys longer than 16 bytes count with their first 16 only
        byte[] longKey = "0123456789abcdefEXTRA".getBytes(StandardCharsets.UTF_8);
        byte[] cut = "0123456789abcdefOTHER".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(plain, XteaCipher.decrypt(encrypt(plain, longKey), cut));
    }
}
