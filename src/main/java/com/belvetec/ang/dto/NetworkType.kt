package com.belvetec.ang.dto

/** Stream transports of a v2ray outbound, by their config name. */
enum class NetworkType(val type: String) {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    companion object {
        /** Unknown or empty names fall back to TCP. */
        fun fromString(type: String?): NetworkType = entries.find { it.type == type } ?: TCP
    }
}
