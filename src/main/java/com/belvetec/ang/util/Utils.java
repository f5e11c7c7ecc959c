package com.belvetec.ang.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
}
