/*
 * Models the Hysteria 2 client settings as nested data classes; the tls, obfs and socks5 sections
 * default to null when not given.
 */
package com.belvetec.ang.dto

/** The Hysteria 2 client config file. */
data class Hysteria2Bean(
    val server: String?,
    val auth: String?,
    val tls: TlsBean? = null,
    val obfs: ObfsBean? = null,
    val socks5: ListenBean? = null
) {
    data class TlsBean(val sni: String?, val insecure: Boolean?, val pinSHA256: String?)
    data class ObfsBean(val type: String, val salamander: SalamanderBean) {
        data class SalamanderBean(val password: String?)
    }
    data class ListenBean(val listen: String)
}
