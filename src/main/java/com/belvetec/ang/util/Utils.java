package com.belvetec.ang.util;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;

import com.belvetec.ang.dto.ProfileItem;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import unnamed.AppSettingsHolder;
import unnamed.Hysteria2Launcher;
import unnamed.ProcessRunner;
import unnamed.ProfileHelper;

/** Text helpers of the share-link parsers. */
public final class Utils {
    public static final Utils INSTANCE = new Utils();

    /** Base64 (plain or URL-safe, padding optional) to UTF-8 text; "" when it is not base64. */
    public final String decode(String text) {
        if (text == null) {
            return "";
        }
        String b64 = text.trim().replace('-', '+').replace('_', '/').replace("=", "");
        b64 = b64 + "===".substring(0, (4 - b64.length() % 4) % 4);
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Percent-encodes the characters java.net.URI refuses, so that a pasted link parses. */
    public final String normalizeUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (char c : url.toCharArray()) {
            if (" \"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** URL-decodes text; text that is not URL-encoded comes back as it is. */
    public final String decodeText(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public final int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The v2ray side: starts the core of the selected profile on the local port and, once it runs, the tun over
     * it. The core here is hysteria2's (Hysteria2Launcher, which takes hysteria2 profiles only); the app holds
     * no in-process core for the other profile types.
     */
    public static void startV2RayService(Context context) throws FileNotFoundException {
        String guid = AppSettingsHolder.INSTANCE.getSelectedProfileKey();
        ProfileItem profile = guid == null ? null : AppSettingsHolder.INSTANCE.getProfile(guid);
        stopV2RayVService(context);
        Hysteria2Launcher.instance.startHysteria2(context, profile, String.valueOf(ProfileHelper.INSTANCE.getPort()));
        if (Hysteria2Launcher.runner != null && ProcessRunner.getProcess(Hysteria2Launcher.runner) != null
                && context instanceof PrideVexService) {
            ((PrideVexService) context).startTunnel(true);
        }
    }

    public static void stopV2RayVService(Context context) {
        if (Hysteria2Launcher.runner != null && ProcessRunner.getProcess(Hysteria2Launcher.runner) != null) {
            ProcessRunner.getProcess(Hysteria2Launcher.runner).destroy();
        }
        Hysteria2Launcher.runner = null;
    }
}
