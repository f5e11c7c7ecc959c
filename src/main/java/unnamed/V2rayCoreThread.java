package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.orange5gv2ray.R;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.CustomNativeLoader;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class V2rayCoreThread extends Thread implements StringTable {
    public static final String logTag = StringDecoder.decode("", "");
    public final StopCallback callback;
    public static VpnSettings configStore;
    public final PrideVexService service;
    public Process process;
    public File binaryFile;

    public interface StopCallback {
        void onStopRequested();
    }

    public V2rayCoreThread(PrideVexService service, StopCallback callback) {
        this.service = service;
        configStore = VpnSettings.getInstance(service);
        this.callback = Objects.requireNonNull(callback);
    }

    private void handleOutputLine(String msg) {
        if (msg.contains(StringDecoder.decode("", ""))) {
            SettingsStore.updateState(StringDecoder.decode("", ""), this.service.getResources().getString(R.string.status_connected));
            String raw = msg.split(StringDecoder.decode("", ""))[1];
            String cleaned = raw
                    .replace(configStore.resolveSetting(stringR0),
                             FileUtils.buildPadding(configStore.resolveSetting(stringR0)))
                    .replace(StringDecoder.decode("", ""),
                             StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " ");
            logIfEnabled(cleaned);
            logIfEnabled(String.format(StringDecoder.decode("", ""),
                    configStore.getServerMode(),
                    this.service.getResources().getString(R.string.status_connected)));
            this.service.startTunnel(true);
        } else if (msg.toLowerCase().contains(
                StringDecoder.decode("", ""))) {
            logIfEnabled(StringDecoder.decode("", ""));
            this.service.startService(new Intent(this.service, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""),
                            this.service.getResources().getString(R.string.status_error)));
        } else if (msg.toLowerCase().contains(StringDecoder.decode("", ""))) {
            SettingsStore.resetState();
            logIfEnabled(configStore.getServerMode() +
                    StringDecoder.decode("", ""));
            callback.onStopRequested();
            interrupt();
        } else if (msg.contains(StringDecoder.decode("", ""))) {
            SettingsStore.resetState();
            logIfEnabled(StringDecoder.decode("", ""));
            callback.onStopRequested();
            interrupt();
        }
    }

    public void logIfEnabled(String message) {
        if (NetworkUtils.isNetworkAvailable(this.service) && SettingsStore.isActive()) {
            SettingsStore.logInfo(message);
        }
    }

    public String resolveHost(String hostname) {
        try {
            // Try to parse as an IP address first
            InetAddress addr = resolveAddress(hostname);

            // If IPv6, try to find an IPv4 address
            if (addr instanceof Inet6Address) {
                InetAddress[] addrs = InetAddress.getAllByName(hostname);
                for (InetAddress candidate : addrs) {
                    if (candidate instanceof Inet4Address) {
                        addr = candidate;
                        break;
                    }
                }
            }

            return addr.getHostAddress();

        } catch (UnknownHostException e) {
            // If resolution fails, return the original hostname
            return hostname;
        }
    }


    public final File writeConfigFile(File directory, String config) {
        File file = new File(directory, StringDecoder.decode("", ""));
        if (file.exists()) {
            file.delete();
        }
        writeFile(file, config);
        File confFile = new File(directory, StringDecoder.decode("", ""));
        if (!confFile.exists()) {
            try {
                confFile.createNewFile();
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    @Override
    public void interrupt() {
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }

        super.interrupt();
    }

    @Override
    public void run() {
        try {
            String command;
            StringBuilder cmdBuilder = new StringBuilder();
            String libDir = service.getApplicationInfo().nativeLibraryDir;
            if (libDir != null) {
                binaryFile = new File(libDir, StringDecoder.decode("", ""));
                CustomNativeLoader.setExecutable(binaryFile);
                if (binaryFile.exists()) {
                    String configJson = configStore.getTertiaryProfile();
                    JSONObject config = new JSONObject(configJson);
                    String address = resolveHost(config.getString(StringDecoder.decode("", ""))
                            .split(StringDecoder.decode("", ""))[0]
                            .replace(StringDecoder.decode("", ""),
                                    configStore.resolveSetting(stringR0)));
                    String serverId = config.getString(StringDecoder.decode("", ""))
                            .split(StringDecoder.decode("", ""))[1];
                    config.put(StringDecoder.decode("", ""),
                            address + StringDecoder.decode("", "") + serverId);
                    String updatedConfig = config.toString();
                    configStore.setUserEmail(FileUtils.encryptWithStoredKey(address));
                    File configFile = writeConfigFile(service.getFilesDir(), updatedConfig);
                    command = cmdBuilder.append(binaryFile.getCanonicalPath())
                            .append(StringDecoder.decode("", "") +
                                    configFile.getPath() + StringDecoder.decode("", ""))
                            .toString().trim();
                    if (command.isEmpty()) {
                        callback.onStopRequested();
                        interrupt();
                    } else {
                        // A stop line or a stop meanwhile clears the field (interrupt): use the process started here
                        Process started = process = Runtime.getRuntime().exec(command);
                        if (started != null) {
                            SettingsStore.updateState(StringDecoder.decode("", ""), service.getResources().getString(R.string.status_starting));
                            StreamGobbler.OnLineListener listener = this::handleOutputLine;
                            Thread inputReader = new StreamGobbler(started.getInputStream(), listener);
                            Thread errorReader = new StreamGobbler(started.getErrorStream(), listener);
                            inputReader.start();
                            errorReader.start();
                            started.waitFor();
                        }
                    }
                }
            }
        } catch (IOException | InterruptedException ignored) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void writeFile(final File file, final String data) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileWriter writer = new FileWriter(file, false)) {
                writer.write(data);
            }
        } catch (IOException ignored) {
        }
    }

    public static InetAddress resolveAddress(String host) throws UnknownHostException {
        InetAddress address = parseIpv4(host);
        if (address != null) {
            return address;
        }
        return InetAddress.getByName(host);
    }

    public static InetAddress parseIpv4(String host) throws UnknownHostException {
        if (host == null) return null;
        String[] parts = splitByChar(host, '.');
        if (parts.length != 4) {
            return null; // Invalid IPv4 format
        }

        // Convert string parts into bytes and validate the range (0-255)
        byte[] ipAddress = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (parts[i].isEmpty() || parts[i].length() > 3) {
                return null; // Each part must be between 1 and 3 digits
            }
            int num = 0;
            for (int j = 0; j < parts[i].length(); j++) {
                int c = parts[i].charAt(j);
                if (c < 48 || c > 57) return null; // Not a digit
                num = num * 10 + (c - 48);
            }
            if (num > 255) return null; // Value must be between 0 and 255
            ipAddress[i] = (byte) num;
        }

        return InetAddress.getByAddress(host, ipAddress);
    }



    public static String[] splitByChar(String str, char delimiter) {
        // Counting delimiter occurrences
        int count = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == delimiter) {
                count++;
            }
        }

        // Creating the array for storing split parts
        String[] result = new String[count];

        // Splitting the string by hand
        int start = 0;
        for (int i = 0; i < count; i++) {
            if (start >= str.length()) {
                result[i] = "";
            } else {
                int end = str.indexOf(delimiter, start);
                if (end == -1) {
                    end = str.length();
                }
                result[i] = str.substring(start, end);
                start = end + 1;
            }
        }

        return result;
    }


}
