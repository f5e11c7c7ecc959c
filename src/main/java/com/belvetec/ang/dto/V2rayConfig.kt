/*
 * Models the parts of a v2ray/xray JSON config that the app reads or builds: the outbounds and
 * routing rules. An OutboundBean made by create gets one empty server entry, whose address, port
 * and password the getters read back. StreamSettingsBean is filled in two steps:
 * populateTransportSettings picks the network and its settings and returns the host to use as SNI.
 * populateTlsSettings then applies tls or reality, so the caller can pass that host as the SNI.
 */
package com.belvetec.ang.dto

/** A v2ray/xray JSON config, with only the parts the app reads or builds. */
data class V2rayConfig(
    var remarks: String? = null,
    var outbounds: ArrayList<OutboundBean> = arrayListOf(),
    var routing: RoutingBean = RoutingBean()
) {
    /** The first outbound that speaks a proxy protocol of [EConfigType]. */
    fun getProxyOutbound(): OutboundBean? =
        outbounds.firstOrNull { out -> EConfigType.entries.any { it != EConfigType.CUSTOM && it.name.lowercase() == out.protocol } }

    /**
     * Routing rules, each sending matched domains or IPs to one outbound tag.
     */
    data class RoutingBean(var rules: ArrayList<RulesBean> = arrayListOf()) {
        data class RulesBean(
            var outboundTag: String? = null,
            var domain: ArrayList<String>? = null,
            var ip: ArrayList<String>? = null
        )
    }

    /**
     * protocol holds the lower-case EConfigType name, such as "vless" or "trojan".
     */
    data class OutboundBean(
        var protocol: String = "",
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null
    ) {
        /**
         * VMESS and VLESS get a vnext entry with one user, whose id holds the password. TROJAN,
         * SHADOWSOCKS, SOCKS and HTTP get one servers entry. Every other type gets null.
         */
        companion object {
            /** An outbound of the type's protocol, with one server entry ready to fill. */
            fun create(configType: EConfigType): OutboundBean? = when (configType) {
                EConfigType.VMESS, EConfigType.VLESS -> OutboundBean(
                    configType.name.lowercase(),
                    OutSettingsBean(vnext = listOf(OutSettingsBean.VnextBean(users = listOf(OutSettingsBean.VnextBean.UsersBean())))),
                    StreamSettingsBean()
                )
                EConfigType.TROJAN, EConfigType.SHADOWSOCKS, EConfigType.SOCKS, EConfigType.HTTP -> OutboundBean(
                    configType.name.lowercase(),
                    OutSettingsBean(servers = listOf(OutSettingsBean.ServersBean())),
                    StreamSettingsBean()
                )
                else -> null
            }
        }

        /**
         * vnext wins whenever it has an entry, even one with an empty address. Otherwise the first
         * servers entry is used, and the result is null when neither list has one.
         */
        fun getServerAddress(): String? = settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        fun getServerPort(): Int? = settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port

        /**
         * For vnext protocols the password is the first user's id, and otherwise the server's
         * password field. For example, a VLESS outbound yields its UUID from users[0].id.
         */
        fun getPassword(): String? = settings?.vnext?.firstOrNull()?.users?.firstOrNull()?.id ?: settings?.servers?.firstOrNull()?.password

        /**
         * Only one of vnext and servers is set by create, depending on the protocol.
         */
        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null
        ) {
            data class VnextBean(var address: String = "", var port: Int = 0, var users: List<UsersBean> = listOf()) {
                data class UsersBean(
                    var id: String = "",
                    var security: String? = null,
                    var encryption: String? = null,
                    var flow: String? = null
                )
            }

            data class ServersBean(
                var address: String = "",
                var port: Int = 0,
                var password: String? = null,
                var flow: String? = null,
                var users: List<SocksUsersBean>? = null
            ) {
                /**
                 * The credentials of a SOCKS server and its user level.
                 */
                data class SocksUsersBean(var user: String = "", var pass: String = "", var level: Int = 0)
            }
        }

        /**
         * The network defaults to tcp. Only the settings object of the chosen network is filled.
         */
        data class StreamSettingsBean(
            var network: String = NetworkType.TCP.type,
            var security: String? = null,
            var tcpSettings: TcpSettingsBean? = null,
            var kcpSettings: KcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var httpupgradeSettings: WsSettingsBean? = null,
            var xhttpSettings: XhttpSettingsBean? = null,
            var httpSettings: HttpSettingsBean? = null,
            var quicSettings: QuicSettingsBean? = null,
            var grpcSettings: GrpcSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null,
            var realitySettings: TlsSettingsBean? = null
        ) {
            data class HeaderBean(var type: String = "none", var request: RequestBean? = null)
            data class RequestBean(var path: List<String>, var headers: Map<String, List<String>>)
            data class TcpSettingsBean(var header: HeaderBean = HeaderBean())
            data class KcpSettingsBean(var header: HeaderBean = HeaderBean(), var seed: String? = null)
            data class WsSettingsBean(var path: String? = null, var host: String? = null)
            data class XhttpSettingsBean(var host: String? = null, var path: String? = null, var mode: String? = null, var extra: Any? = null)
            data class HttpSettingsBean(var host: List<String> = listOf(), var path: String? = null)
            data class QuicSettingsBean(var security: String = "none", var key: String = "", var header: HeaderBean = HeaderBean())
            data class GrpcSettingsBean(var serviceName: String = "", var authority: String? = null, var multiMode: Boolean = false)
            /**
             * The same shape serves tls and reality. Each caller fills only the fields its mode
             * uses.
             */
            data class TlsSettingsBean(
                var allowInsecure: Boolean? = null,
                var serverName: String? = null,
                var fingerprint: String? = null,
                var alpn: List<String>? = null,
                var publicKey: String? = null,
                var shortId: String? = null,
                var spiderX: String? = null
            )

            /** Sets the transport and its settings; returns the host to use as SNI when none is given. */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?, authority: String?
            ): String? {
                // Splits a comma list into trimmed, non-empty names, so "a.com, b.com," becomes
                // [a.com, b.com].
                val hosts = host.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
                // An unknown or null transport falls back to TCP, and the network is recorded
                // before the settings are built.
                val type = NetworkType.fromString(transport)
                network = type.type
                return when (type) {
                    NetworkType.TCP -> {
                        // An empty header type is stored as "none".
                        val header = HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none")
                        if (header.type == "http") {
                            // The HTTP header disguise sends the given path, or "/" if empty, with
                            // every listed host in its Host header.
                            header.request = RequestBean(listOf(path.takeUnless { it.isNullOrEmpty() } ?: "/"), mapOf("Host" to hosts))
                        }
                        tcpSettings = TcpSettingsBean(header)
                        // TCP, like H2, returns the first listed host as the SNI candidate, or
                        // null if none was given.
                        hosts.firstOrNull()
                    }
                    NetworkType.KCP -> {
                        // KCP gives no host for SNI. An empty seed is stored as null.
                        kcpSettings = KcpSettingsBean(HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none"), seed.takeUnless { it.isNullOrEmpty() })
                        null
                    }
                    NetworkType.WS, NetworkType.HTTP_UPGRADE -> {
                        // WS and HTTPUpgrade share one settings shape and keep the host string
                        // unsplit. That whole string is returned as the SNI candidate.
                        val ws = WsSettingsBean(path.takeUnless { it.isNullOrEmpty() } ?: "/", host)
                        if (type == NetworkType.WS) wsSettings = ws else httpupgradeSettings = ws
                        host
                    }
                    NetworkType.XHTTP -> {
                        // XHTTP keeps host and mode as given, with "/" for an empty path, and
                        // returns the host as given.
                        xhttpSettings = XhttpSettingsBean(host, path.takeUnless { it.isNullOrEmpty() } ?: "/", mode)
                        host
                    }
                    NetworkType.H2 -> {
                        // H2 keeps the whole host list, and its path defaults to "/".
                        httpSettings = HttpSettingsBean(hosts, path.takeUnless { it.isNullOrEmpty() } ?: "/")
                        hosts.firstOrNull()
                    }
                    NetworkType.QUIC -> {
                        // QUIC gives no host for SNI. Its security and header default to "none"
                        // and its key to "".
                        quicSettings = QuicSettingsBean(quicSecurity.takeUnless { it.isNullOrEmpty() } ?: "none", key.orEmpty(),
                            HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none"))
                        null
                    }
                    NetworkType.GRPC -> {
                        // gRPC turns multiMode on only for mode "multi", and returns the authority
                        // as the SNI candidate.
                        grpcSettings = GrpcSettingsBean(serviceName.orEmpty(), authority, mode == "multi")
                        authority
                    }
                }
            }

            /** Sets tls or reality settings by [streamSecurity]; an empty one leaves the stream plain. */
            fun populateTlsSettings(
                streamSecurity: String, allowInsecure: Boolean, sni: String?, fingerprint: String?, alpns: String?,
                publicKey: String?, shortId: String?, spiderX: String?
            ) {
                // An empty security string leaves both security and the TLS settings untouched.
                if (streamSecurity.isEmpty()) return
                security = streamSecurity
                // Splits the ALPN list like the hosts. If nothing remains, the list stays null
                // rather than empty.
                val alpn = alpns?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
                if (streamSecurity == "reality") {
                    // REALITY keeps the SNI, fingerprint, public key, short ID and spiderX, but no
                    // allowInsecure or ALPN.
                    realitySettings = TlsSettingsBean(null, sni, fingerprint, null, publicKey, shortId, spiderX)
                } else {
                    // Any security value other than reality is stored as is and filled with plain
                    // TLS settings.
                    tlsSettings = TlsSettingsBean(allowInsecure, sni, fingerprint, alpn)
                }
            }
        }
    }
}
