/*
 * Collects device and app facts for the rest of the program: the signing-certificate digest, the
 * carrier country, a local IPv4 address, the kind of connection, and whether a VPN transport is
 * active. It also shows a themed toast and swaps a system font. Most methods are static and reach
 * Android through getAppContext, which prefers the context stored by the constructor and otherwise
 * falls back to the application singleton. showToast reads themeManager, which only the
 * constructor assigns here, so an instance must be built before a toast is shown. Service names,
 * digest names, formats and returned labels all come from StringDecoder.decode at call time.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

public class NetworkUtils implements StringTable
{
    /**
     * Static, so each new NetworkUtils replaces the context that every static method sees; it
     * stays null until the first construction.
     */
    public static Context appContext;
    public static VpnSettings themeManager;
    public static String emptyText = new String(new byte[]{});

    public NetworkUtils(Context context) {
        appContext = context;
        themeManager = VpnSettings.getInstance(context);
    }

    /**
     * Hashes each signer's certificate bytes and formats every digest byte with a decoded format.
     * It drops the last character of each digest's text and appends a decoded separator after each
     * one, then drops one final character from the joined result. Returns null when there are no
     * signers, or when the package lookup or the digest algorithm fails.
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            Signature[] signatures;
            // From API 28, signingInfo is read because getPackageInfo requested
            // GET_SIGNING_CERTIFICATES there. Older releases fill the legacy signatures array
            // instead.
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) return null;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                signatures = packageInfo.signatures;
            }
            if (signatures == null || signatures.length == 0)
                return null;
            StringBuilder fullSha = new StringBuilder();
            for (Signature signature : signatures) {
                byte[] signatureBytes = signature.toByteArray();
                // A fresh MessageDigest per signer, so no digest state carries over from one
                // certificate to the next.
                MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("",""));
                byte[] sha = messageDigest.digest(signatureBytes);
                StringBuilder digestText = new StringBuilder();
                for (byte b : sha)
                    digestText.append(String.format(StringDecoder.decode("",""), b));
                String substring = digestText.substring(0, digestText.length() - 1);
                fullSha.append(substring);
                fullSha.append(StringDecoder.decode("",""));
            }
            return fullSha.toString().substring(0, fullSha.length() - 1);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Only getPackageInfo and MessageDigest.getInstance raise these exceptions; either way
            // the stack trace is logged and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A Locale with an empty language and only a country lets getDisplayCountry name the country
     * in the device's default locale. For example, code "FR" gives "France" under an English
     * default.
     */
    public static String getCountryName(Context context) {
        String countryCode = getNetworkCountryCode(context);
        return new Locale("", countryCode).getDisplayCountry();
    }

    /**
     * Visits interfaces and their addresses in enumeration order and returns the first address
     * that is IPv4 and not loopback, so IPv6 addresses are skipped. If nothing matches or a
     * SocketException occurs, a decoded fallback string is returned.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> networkList = NetworkInterface.getNetworkInterfaces(); networkList.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkList.nextElement();
                Enumeration<InetAddress> address = networkInterface.getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress inetAddress = address.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                }
            }
        } catch (SocketException ex) {
            return StringDecoder.decode("","");
        }
        return StringDecoder.decode("","");
    }

    /**
     * Upper-casing with Locale.ROOT keeps the result independent of the device language, so "us"
     * becomes "US". A missing service, a null or empty code, or any exception yields the decoded
     * fallback.
     */
    public static String getNetworkCountryCode(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(StringDecoder.decode("",""));
            if (tm != null) {
                String code = tm.getNetworkCountryIso();
                if (code != null && !code.isEmpty())
                    return code.toUpperCase(Locale.ROOT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringDecoder.decode("","");
    }

    /**
     * Classifies the active network with the legacy NetworkInfo API. Wi-Fi gets its own label, and
     * mobile links are labelled by subtype group. Any other connected type gets one label, and no
     * connection gets another.
     */
    public static String getNetworkType() {
        Context context = getAppContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(StringDecoder.decode("",""))).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return StringDecoder.decode("","");
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes fall into four groups: GPRS/EDGE/CDMA/1xRTT/iDEN/GSM; the EVDO,
                // HSPA, UMTS and TD-SCDMA family; LTE together with IWLAN and value 19; and NR.
                // Any unlisted subtype reaches the default label.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return StringDecoder.decode("","");
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return StringDecoder.decode("","");
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // LTE carrier aggregation (hidden constant)
                        return StringDecoder.decode("","");
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return StringDecoder.decode("","");
                    default:
                        return StringDecoder.decode("","");
                }
            }
            // Reached when the network is connected but is neither Wi-Fi nor mobile, for example
            // Ethernet.
            return StringDecoder.decode("","");
        }
        return StringDecoder.decode("","");
    }

    /**
     * Asks for signing certificates from Android P onward and for legacy signatures below it,
     * matching the field that getAppSignature reads. NameNotFoundException is left to the caller.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        }
        return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    }

    /**
     * Both the string resource hostKey and the runtime package name must equal their decoded
     * expected values. Either mismatch returns false at once.
     */
    public static boolean isPackageValid() {
        if (!getAppContext().getString(StringRes.hostKey).equals(StringDecoder.decode("",""))) return false;
        if (!getAppContext().getPackageName().equals(StringDecoder.decode("",""))) return false;
        return true;
    }

    /**
     * True only when there is an active network that reports itself both available and connected.
     * A missing ConnectivityManager counts as no network.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getApplicationContext().getSystemService(StringDecoder.decode("",""));
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) return false;
        return true;
    }

    /**
     * Checks whether the current default network carries the VPN transport. A SecurityException,
     * such as one raised when the network-state permission is absent, is treated as not connected.
     */
    public static boolean isVpnConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
        if (connectivityManager == null) return false;
        try {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (SecurityException ignored) {
        }
        return false;
    }

    public static Context getAppContext() {
        // Until a NetworkUtils is constructed, callers get the PrideVexApplication singleton
        // instead.
        return appContext == null ? PrideVexApplication.getInstance() : appContext;
    }

    // Returns the second argument unchanged.
    public static String pickSecond(final String firstArg, final String secondArg) {
        return secondArg;
    }

    /**
     * Inflates a custom layout and picks the background, title colour and message colour from
     * themeManager.isNightMode. The title is set to 12dp and the message to 10dp. Night mode gives
     * a black title, day mode a white one.
     */
    public static void showToast(String title, String message) {
        Toast toast = new Toast(getAppContext());
        toast.setDuration(Toast.LENGTH_LONG);
        View toastView = LayoutInflater.from(getAppContext()).inflate(LayoutIds.toast_layout, null);
        View toastContainer = toastView.findViewById(ViewIds.toast_container);
        toastContainer.setBackgroundResource(themeManager.isNightMode() ? DrawableIds.toast_bg_dark : DrawableIds.toast_bg_light);
        TextView txtTitle = toastView.findViewById(ViewIds.title_text);
        TextView txtMessage = toastView.findViewById(ViewIds.subtitle_text);
        txtTitle.setTextColor(themeManager.isNightMode() ? Color.BLACK : Color.WHITE);
        txtMessage.setTextColor(themeManager.isNightMode() ? ContextCompat.getColor(getAppContext(), ColorIds.colorNight) : ContextCompat.getColor(getAppContext(), ColorIds.colorDay));
        txtTitle.setTextSize(COMPLEX_UNIT_DIP, 12);
        txtMessage.setTextSize(COMPLEX_UNIT_DIP, 10);
        txtTitle.setText(title);
        txtMessage.setText(message);
        toast.setView(toastView);
        toast.show();
    }

    // Replaces a static Typeface field, looked up by name, with a font loaded from assets.
    public void overrideTypeface(String fontName, String fontFile) {
        try {
            final Typeface normalFontType = Typeface.createFromAsset(getAppContext().getAssets(), fontFile);
            final Field field = Typeface.class.getDeclaredField(fontName);
            // setAccessible allows a non-public field to be written. Passing null to set works
            // because the looked-up Typeface field is expected to be static.
            field.setAccessible(true);
            field.set(null, normalFontType);
        } catch (Exception e) {
            // Any failure, such as a missing asset file or an unknown field name, is reported as a
            // short toast showing the exception message. Nothing is thrown to the caller.
            Toast.makeText(getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
