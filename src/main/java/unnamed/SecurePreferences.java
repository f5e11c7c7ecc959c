/*
 * Keeps a randomly generated salt in SharedPreferences and derives a password-based secret key
 * from it. It also deletes stored entries whose names start with a shared key prefix. The
 * constructor runs initialize(false), which loads the salt. If the salt is missing, or a reset is
 * requested, initialize first clears every prefixed entry, stores a fresh salt and reads it back.
 * Key derivation then sets key and iv, or clears key and keyPrefix when there is no salt or
 * derivation fails.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {
    public static final String SALT_KEY = StringDecoder.decode("", "");

    public final SharedPreferences prefs;
    public SecretKey key;
    public IvParameterSpec iv;
    public String keyPrefix = StringDecoder.decode("", "");
    public String keyAlgorithm;
    public byte[] salt;

    public SecurePreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        initialize(false);
    }

    /**
     * Stores 16 random bytes as NO_WRAP Base64 under a key built from the current keyPrefix, and
     * replaces any earlier salt.
     */
    public final void saveSalt() {
        byte[] newSalt = new byte[16];
        new SecureRandom().nextBytes(newSalt);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(
                buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                Base64.encodeToString(newSalt, Base64.NO_WRAP));
        editor.apply();
    }

    /**
     * Returns null when no salt entry exists or when the stored text cannot be Base64-decoded, so
     * callers can treat both cases as "no salt".
     */
    public final byte[] loadSalt() {
        byte[] loadedSalt = null;
        try {
            String decoded = prefs.getString(
                    buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            if (decoded != null) {
                loadedSalt = Base64.decode(decoded, Base64.DEFAULT);
            }
        } catch (Exception ignored) {
        }
        return loadedSalt;
    }

    /**
     * A null section selects the format with one argument, giving the prefix shared by all
     * sections; initialize uses this to wipe everything.
     */
    public final String buildPrefix(String section) {
        return section != null ?
                String.format(StringDecoder.decode("", ""), keyPrefix, section) :
                String.format(StringDecoder.decode("", ""), keyPrefix);
    }

    public final String buildKey(String section, String key) {
        return String.format(StringDecoder.decode("", ""), keyPrefix, section, key);
    }

    public void initialize(boolean reset) {

        this.keyAlgorithm = StringDecoder.decode("", "");

        byte[] iv = new byte[] {};
        String secret = StringDecoder.decode("", "");

        salt = null;
        if (!reset) {
            salt = loadSalt();
        }

        // Existing entries are removed before a new salt is written, so no stored data is left
        // behind once the key it was made under is replaced.
        if (reset || salt == null) {
            removeByPrefix(null);

            saveSalt();
            // The salt is read back rather than reused from saveSalt, so the key is always derived
            // from the value actually stored.
            salt = loadSalt();
        }

        // Derive the key from the stored salt; without a salt or on failure the key and prefix are cleared
        if (salt != null) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(
                        StringDecoder.decode("", ""));
                // The key is derived with 10000 iterations and 128 bits of output, so
                // tmp.getEncoded() yields 16 bytes.
                PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, 10000, 128);
                SecretKey tmp = factory.generateSecret(spec);

                // The derived bytes are wrapped again so the key carries keyAlgorithm rather than
                // the factory's algorithm name.
                key = new SecretKeySpec(tmp.getEncoded(), keyAlgorithm);
                this.iv = new IvParameterSpec(iv);
                return;
            } catch (Exception e) {
                StringDecoder.decode("", "");
            }
        }
        key = null;
        this.keyPrefix = null;
    }

    public void removeByPrefix(String section) {
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> mapKeys = prefs.getAll().keySet();
        String prefix = buildPrefix(section);
        // Matching keys are only marked in the editor and are removed together by the single
        // apply() after the loop.
        for (String key : mapKeys) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void remove(String section, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        key = buildKey(section, key);

        editor.remove(key);
        editor.apply();
    }

}
