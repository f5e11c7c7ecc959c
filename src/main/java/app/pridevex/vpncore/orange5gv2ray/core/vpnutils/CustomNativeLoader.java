package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

import java.io.File;

/** The app's executables ship in the native library folder; they must be executable before they are run. */
public class CustomNativeLoader {

    public static boolean setExecutable(File file) {
        return file.setExecutable(true, false);
    }
}
