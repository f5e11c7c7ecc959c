package unnamed;

import java.io.IOException;

/**
 * Puts a saved config back in place: the saved data, kept encrypted with the stored key, is decrypted
 * with that key and written to the app's internal file of that name, which FileUtils.readFileOrAsset
 * reads before the asset of the same name.
 */
public final class ConfigRestorer {

    public static void restore(String name, String data, String storageKey) throws IOException {
        FileUtils.writeInternalFile(FileUtils.getContext(), name, PrefAccessor.getAccountSecret(storageKey, data));
    }
}
