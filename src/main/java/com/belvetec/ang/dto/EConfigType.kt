package com.belvetec.ang.dto

/** Kinds of profile; the scheme is the share-link prefix of the protocol. */
enum class EConfigType(val protocolScheme: String) {
    VMESS("vmess://"),
    CUSTOM(""),
    SHADOWSOCKS("ss://"),
    SOCKS("socks://"),
    VLESS("vless://"),
    TROJAN("trojan://"),
    WIREGUARD("wireguard://"),
    HYSTERIA2("hysteria2://"),
    HTTP("http://")
}
