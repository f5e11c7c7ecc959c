/*
 * Starts a native proxy core for profiles whose config type is HYSTERIA2. startHysteria2 checks
 * the type, then writeConfig turns the profile and the first part of the port string into a bean
 * and writes it as JSON into the no-backup files directory. buildArgs then builds a seven-element
 * command line that points at the binary in the app's native library directory and at that JSON
 * file. A new ProcessRunner is created on each start and kept in the static runner field,
 * replacing any earlier reference.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Hysteria2Launcher {

    public static final Hysteria2Launcher instance = new Hysteria2Launcher();
    /**
     * Name of the executable that buildArgs looks up in nativeLibraryDir.
     */
    public static final String binaryName = StringDecoder.decode("", "");
    public static final String configFileName = StringDecoder.decode("", "");
    /**
     * Holds the most recently created runner; every start that gets a config file overwrites it.
     */
    public static ProcessRunner runner;

    public final List buildArgs(Context context, File configFile) {
        // Element 0 is the binary path and element 3 is the config path; the other slots are fixed
        // strings from StringDecoder.
        String[] args = new String[7];
        args[0] = new File(context.getApplicationInfo().nativeLibraryDir, binaryName).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(args[0], StringDecoder.decode("", ""));
        args[1] = StringDecoder.decode("", "");
        args[2] = StringDecoder.decode("", "");
        args[3] = configFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(args[3], StringDecoder.decode("", ""));
        args[4] = StringDecoder.decode("", "");
        args[5] = StringDecoder.decode("", "");
        args[6] = StringDecoder.decode("", "");
        return CollectionsKt.listOf(args);
    }

    public final File writeConfig(Context context, ProfileItem profile, String port) throws FileNotFoundException {
        List parts;
        String portText;
        // The port text is split on a separator and only the first piece is kept; a null port or
        // an empty split leaves portText null.
        if (port != null && (parts = StringsKt.split(port, new String[]{StringDecoder.decode("", "")}, false, 0)) != null) {
            portText = (String) CollectionsKt.firstOrNull(parts);
        } else {
            portText = null;
        }

        // Missing or empty port text returns null without writing a file; non-numeric text makes
        // parseInt throw NumberFormatException.
        if (portText != null && portText.length() != 0) {
            int inboundPort = Integer.parseInt(portText);
            Hysteria2Bean configBean = ConfigConverter.INSTANCE.toHysteria2Bean(profile, inboundPort);

            if (configBean == null) {
                return null;
            } else {
                // The file name is the elapsed-realtime milliseconds plus ".json", for example
                // 123456 gives "123456.json", so each call writes a new file.
                File configFile = new File(context.getNoBackupFilesDir(), "" + SystemClock.elapsedRealtime() + ".json");
                File parentDir = configFile.getParentFile();
                // Makes sure the no-backup directory exists before writeText opens the file.
                if (parentDir != null) {
                    parentDir.mkdirs();
                }

                FilesKt.writeText(configFile, JsonSerializer.INSTANCE.toJson(configBean), Charsets.UTF_8);
                return configFile;
            }
        } else {
            return null;
        }
    }

    public final void startHysteria2(Context context, ProfileItem profile, String port) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        if (profile != null) {
            EConfigType configType = profile.getConfigType();
            if (configType != null && configType.equals(EConfigType.HYSTERIA2)) {
                File configFile = writeConfig(context, profile, port);
                // A null file means the port was missing or the profile could not be converted, so
                // no process is started.
                if (configFile == null) {
                    return;
                }
                List args = buildArgs(context, configFile);
                (runner = new ProcessRunner()).startCore(context, args);
            }
        }
    }
}
