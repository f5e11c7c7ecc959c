/*
 * Holds one server profile in a flat form shared by every protocol. Only configType is fixed;
 * every other field is mutable and filled as the protocol needs. The fields group into server and
 * account, stream transport, TLS or REALITY, and WireGuard and Hysteria 2 extras. Fields that
 * don't apply stay null.
 */
package com.belvetec.ang.dto

/** One stored server profile, as parsed from a share link or a config. */
data class ProfileItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var password: String? = null,
    var method: String? = null,
    var flow: String? = null,
    var username: String? = null,

    var network: String? = null,
    var headerType: String? = null,
    var host: String? = null,
    var path: String? = null,
    var seed: String? = null,
    var quicSecurity: String? = null,
    var quicKey: String? = null,
    var mode: String? = null,
    var serviceName: String? = null,
    var authority: String? = null,
    var xhttpMode: String? = null,
    var xhttpExtra: String? = null,

    var security: String? = null,
    var sni: String? = null,
    var alpn: String? = null,
    var fingerPrint: String? = null,
    var insecure: Boolean? = null,
    var publicKey: String? = null,
    var shortId: String? = null,
    var spiderX: String? = null,

    var secretKey: String? = null,
    var preSharedKey: String? = null,
    var localAddress: String? = null,
    var reserved: String? = null,
    var mtu: Int? = null,
    var obfsPassword: String? = null,
    var pinSHA256: String? = null
) {
    companion object {
        /**
         * A profile with only its type set: empty subscription ID and remarks, everything else
         * null.
         */
        fun create(configType: EConfigType) = ProfileItem(configType)
    }
}
