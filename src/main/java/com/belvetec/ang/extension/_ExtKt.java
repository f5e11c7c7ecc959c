package com.belvetec.ang.extension;

import java.net.IDN;
import java.net.URI;

/** Extension helpers on library types. */
public final class _ExtKt {
    private _ExtKt() {
    }

    /** The host of the URI without IPv6 brackets, IDN names in Unicode. */
    public static final String getIdnHost(URI uri) {
        String host = uri.getHost();
        if (host == null) {
            return "";
        }
        return IDN.toUnicode(host.replace("[", "").replace("]", ""), IDN.ALLOW_UNASSIGNED);
    }
}
