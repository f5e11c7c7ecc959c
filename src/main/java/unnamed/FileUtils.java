/*
 * Static helpers that read text from assets, raw resources, internal files, content URIs and the
 * clipboard, plus small string transforms and key-based wrappers over PrefAccessor. The
 * constructor sets the shared static appContext and settings, so it must run before any method
 * that reads settings. readFileOrAsset passes its text to decryptSetting. That method first wraps
 * the text with the certificate key, then decrypts it with XTEA under the access key, and finally
 * runs the shift cipher twice with that key parsed as an int. readLimited is the stream reader
 * shared by the asset and internal-file reads, and it also closes the stream.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Random;
import java.util.Scanner;

public class FileUtils {
    /**
     * Holds the application context rather than the context passed in, so a static field does not
     * keep an activity alive.
     */
    public static Context appContext;
    /**
     * Shared by every key lookup below; it stays null until the constructor has run.
     */
    public static VpnSettings settings;

    public FileUtils(Context context) {
        appContext = context.getApplicationContext();
        // getContext returns the appContext set just above, so settings are built from the
        // application context.
        settings = VpnSettings.getInstance(getContext());
    }

    public static String readAssetText(Context context, String fileName) throws IOException {
        // A limit of 0 turns the size check off, so the whole asset is read.
        return FileUtils.readLimited(context.getResources().getAssets().open(fileName), 0L, fileName);
    }

    public static String readRawResource(Context context, int resourceId) {
        InputStream is = context.getResources().openRawResource(resourceId);
        // The charset and delimiter come from StringDecoder; tokens are appended back-to-back, so
        // the delimiter text itself is dropped from the result.
        Scanner s = new Scanner(is, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder sb = new StringBuilder();
        while (s.hasNext()) {
            sb.append(s.next());
        }
        s.close();
        return sb.toString();
    }

    public static String readFileOrAsset(OpenVPNClientBase activity, String filename) {
        Reader streamReader = null;
        try {
            // A copy in the app's files directory takes precedence over the bundled asset of the
            // same name.
            File in = new File(activity.getFilesDir(), filename);
            StringBuilder contents = new StringBuilder();
            char[] tmp = new char[1024];
            int read;
            if (in.exists()) {
                streamReader = new BufferedReader(new InputStreamReader(new FileInputStream(in)));
                // read returns -1 at end of stream, which ends the loop.
                while ((read = streamReader.read(tmp, 0, tmp.length)) > 0) {
                    contents.append(tmp, 0, read);
                }
            } else {
                streamReader = new BufferedReader(new InputStreamReader(activity.getAssets().open(filename)));
                while ((read = streamReader.read(tmp, 0, tmp.length)) > 0) {
                    contents.append(tmp, 0, read);
                }
            }
            // The text from either source is always passed to decryptSetting, which turns every
            // failure into an empty string, so "" can mean a bad file or no password.
            return decryptSetting(contents.toString());
        } catch (Exception e) {
            // A read failure shows a long toast with the exception message and returns null, so
            // callers must handle null.
            Toast.makeText(activity, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readTextFromUri(Context context, Uri uri) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // Every line, including the last, gets a trailing \n, and readLine has already
                // removed any \r\n or \r.
                builder.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    public static boolean copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(StringDecoder.decode("", ""))).setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), text));
            return true;
        } catch (Exception e) {
            // Any failure is logged and reported as false rather than thrown.
            SettingsStore.logError(e.getMessage());
            return false;
        }
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        // Only the first item of the clip is read; coerceToText turns non-text items such as URIs
        // into text.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        if (text != null) {
            return text.toString();
        }
        return null;
    }

    // Drops the blanks around a stored value (also applied to plain values such as a fresh UUID)
    public static String clean(String value) {
        // Null becomes "", so callers always get a non-null string.
        return value == null ? "" : value.trim();
    }

    // Undoes the percent escapes of a stored value
    public static String decode(String value) {
        return Uri.decode(value);
    }

    // Drops the quotes around a stored JSON string
    public static String unwrap(String value) {
        // Example: the 5-char input "abc" in quotes becomes abc; a lone quote of length 1 is
        // returned unchanged because the length must exceed 1.
        return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    // Joins a value that was broken over lines
    public static String unpack(String value) {
        // Removes every whitespace character, not only line breaks; for example, "ab c" followed
        // by a newline and "d" becomes "abcd".
        return value.replaceAll("\\s", "");
    }

    // Turns the backslash escapes of a JSON string back into their characters
    public static String unescape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A single trailing backslash has no next char and is kept as is. For example,
            // backslash-t becomes a tab, and backslash-u0041 becomes "u0041" because only n, t and
            // r are mapped.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // Drops the zero padding a block cipher leaves at the end
    public static String restore(String value) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == '\0') end--;
        return value.substring(0, end);
    }

    // One form of line break
    public static String normalize(String value) {
        return value.replace("\r\n", "\n");
    }

    public static String getParentPath(String path) {
        if (path != null) {
            // Returns null when the path has no parent part, as for "file.txt".
            return new File(path).getParent();
        }
        return null;
    }

    public static String pickRandomLine(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Text without the separator is returned trimmed as the only choice. Otherwise each piece
        // is equally likely; for example, three lines give each a one-in-three chance.
        if (!text.contains(StringDecoder.decode("", ""))) {
            return text.trim();
        }
        String[] lines = text.split(StringDecoder.decode("", ""));
        // split treats the separator as a regex and drops trailing empty pieces, so text made only
        // of separators gives an empty array.
        if (lines.length == 0) {
            return text.trim();
        }
        Random random = new Random();
        int index = random.nextInt(lines.length);
        return lines[index].trim();
    }

    public static boolean renameFile(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }
        File srcFile = new File(src);
        File destFile = new File(dest);
        // renameTo reports failure as false rather than throwing; whether it can move across file
        // systems depends on the platform.
        return srcFile.renameTo(destFile);
    }

    public static String buildPadding(String value) {
        // Appends one copy of the decoded unit per character of value, so the repeat count equals
        // value.length().
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            padding.append(StringDecoder.decode("", ""));
        }
        return padding.toString();
    }

    public static String encryptPrimary(String value) {
        // Null or empty input gives "" before settings is read; encryptTertiary,
        // encryptQuaternary, encryptQuinary and encryptSecondary share this shape and differ only
        // in the settings key and the PrefAccessor call.
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.getEncryptedSecret(settings.getTertiaryProfile(), value);
    }

    public static String decryptSetting(String value) {
        try {
            // A null value throws here and, like every other failure in this chain, ends up as ""
            // through the catch below.
            if (value.isEmpty() || settings.isPasswordEmpty()) {
                return "";
            }
            // The order matters: the certificate-key wrap comes before XTEA, and the shift cipher
            // runs last, on the XTEA output.
            String encrypted = encryptQuinary(value);
            String key = getAccessKey();
            String decrypted = XteaCipher.decryptString(encrypted, key);
            return decryptWithCipher(decrypted);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptWithCipher(String value) {
        ShiftCipher cipher = new ShiftCipher();
        cipher.setKeySource(new ShiftKeySource());
        // The access key must parse as a decimal int; a non-numeric key throws
        // NumberFormatException, which only decryptSetting turns into "".
        int shift = Integer.parseInt(getAccessKey());
        // The second apply takes the first pass's output and uses the same shift.
        String temp = cipher.apply(value, shift);
        return cipher.apply(temp, shift);
    }

    public static String encryptTertiary(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.getSecret(settings.getSecondaryProfile(), value);
    }

    public static String encryptQuaternary(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.getUserSecret(settings.buildProfileSummary(), value);
    }

    public static String encryptQuinary(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.wrapSecret(settings.getCertKey(), value);
    }

    public static String encryptSecondary(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.unwrapSecret(settings.getSecretKey(), value);
    }

    public static String getStoredKey() {
        try {
            // Any exception, including one caused by a null settings, gives "".
            return settings.getDisplayName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAccessKey() {
        // Unlike getStoredKey, this has no catch, so a null settings throws here.
        return settings.getNetworkDescriptor();
    }

    public static void refreshNetworkDescriptor(Context context) {
        try {
            String descriptor = PrefAccessor.getAppKey(context);
            // Writes through setPrimaryProfile only when the new value differs from
            // getNetworkDescriptor; any failure is silently dropped.
            if (!descriptor.equals(settings.getNetworkDescriptor())) {
                settings.setPrimaryProfile(descriptor);
            }
        } catch (Exception e) {
        }
    }

    public static void refreshDisplayName(Context context) {
        try {
            String displayName = PrefAccessor.getAppSecret(context);
            // Writes through setServerRegion only when the new value differs from getDisplayName;
            // any failure is silently dropped.
            if (!displayName.equals(settings.getDisplayName())) {
                settings.setServerRegion(displayName);
            }
        } catch (Exception e) {
        }
    }

    public static String encryptWithStoredKey(String value) {
        if (value.isEmpty()) {
            return "";
        }
        String storedKey = getStoredKey();
        try {
            return PrefAccessor.getTokenSecret(storedKey, value);
        } catch (Exception e) {
            // On failure this returns a fixed fallback string instead of throwing; a null value is
            // not guarded and throws at isEmpty.
            return StringDecoder.decode("", "");
        }

    }

    public static String decryptDirect(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        return PrefAccessor.readValue(encoded);
    }


    public static String decryptAlternate(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return PrefAccessor.unwrapValue(value);
    }

    public static String decryptWithStoredKey(String encrypted) {
        if (encrypted.isEmpty()) {
            return "";
        }
        String storedKey = getStoredKey();
        try {
            return PrefAccessor.getAccountSecret(storedKey, encrypted);
        } catch (Exception unused) {
            // On failure this returns a fixed fallback string instead of throwing; a null value is
            // not guarded and throws at isEmpty.
            return StringDecoder.decode("", "");
        }
    }

    // Shifts the letters A-Z and a-z by five places within their case; other characters stay as they are.
    public static String rotateLetters(String value) {
        StringBuilder builder = new StringBuilder();
        for (char ch : value.toCharArray()) {
            // ch < 128 keeps this to ASCII, so accented letters pass through unchanged. Examples:
            // 'Z' gives (25+5)%26 = 4, which is 'E', and 'x' gives (23+5)%26 = 2, which is 'c'.
            if (ch < 128 && Character.isLetter(ch)) {
                if (Character.isUpperCase(ch)) {
                    builder.append((char) ((ch - 'A' + 5) % 26 + 'A'));
                } else if (Character.isLowerCase(ch)) {
                    builder.append((char) ((ch - 'a' + 5) % 26 + 'a'));
                }
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static String encryptWithLKey(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        return PrefAccessor.decodeValue(value);
    }

    public static String encryptWithMKey(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        return PrefAccessor.writeValue(value);
    }

    public static String readInternalFile(Context context, String filename) throws IOException {
        // As in readAssetText, a limit of 0 reads the whole file.
        return FileUtils.readLimited(context.openFileInput(filename), 0, filename);
    }

    public static void writeInternalFile(Context context, String filename, String data) throws IOException {
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            // getBytes uses the platform default charset, and MODE_PRIVATE replaces any existing
            // file of that name.
            fos.write(data.getBytes());
        } finally {
            fos.close();
        }
    }

    public static String readLimited(InputStream is, long maxBytes, String source) throws IOException {
        try {
            // The reader decodes with the platform default charset.
            Reader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int len;
            while ((len = reader.read(buf, 0, buf.length)) > 0) {
                sb.append(buf, 0, len);
                // The limit is compared with the char count and checked after each chunk. Example:
                // with a limit of 10000 and 4096-char chunks, the third chunk brings the count to
                // 12288 and throws.
                if (maxBytes > 0 && sb.length() > maxBytes) {
                    throw new SizeLimitException(source, maxBytes);
                }
            }
            return sb.toString();
        } finally {
            // The caller's stream is closed on every path, so it cannot be reused afterwards.
            is.close();
        }
    }

    public static class SizeLimitException extends IOException {
        public SizeLimitException(String msg, long limit) {
            // The source name and the limit fill the placeholders of a format string taken from
            // resources.
            super(String.format(PrideVexApplication.getResString(StringRes.sizeLimitMessage), msg, limit));
        }
    }

    public static File copyAssetToFile(Context context) {
        File file = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            // A fixed asset is copied to a fixed name in the files directory, overwriting an
            // earlier copy.
            file = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            in = context.getAssets().open(StringDecoder.decode("", ""));
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            // On any failure the method returns null, and a partly written file may remain on
            // disk.
            file = null;
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }

        return file;
    }

    public static Context getContext() {
        if (appContext != null) return appContext;
        // Falls back to the application instance when the constructor has not run.
        return PrideVexApplication.getInstance();
    }

    // Turns each pair of alphabet digits into one byte.
    public static String decodeHexWithAlphabet(String input) {
        char[] chars = input.toCharArray();
        // With an odd length, the last character is ignored. Each pair gives hi*16+lo; for
        // example, alphabet positions 1 and 10 give 26. A character outside the alphabet has index
        // -1, so a bad hi with lo 0 gives (-16)&0xFF = 240.
        int outLen = input.length() / 2;
        byte[] out = new byte[outLen];

        for (int i = 0; i < outLen; i++) {
            int hi = Base64Codec.ALPHABET.indexOf(chars[i * 2]);
            int lo = Base64Codec.ALPHABET.indexOf(chars[i * 2 + 1]);
            out[i] = (byte) (((hi << 4) + lo) & 0xFF);
        }

        return new String(out);
    }

}
