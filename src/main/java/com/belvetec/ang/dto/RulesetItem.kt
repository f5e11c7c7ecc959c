package com.belvetec.ang.dto

/** A routing rule set of the settings: domains and IPs sent to one outbound. */
data class RulesetItem(
    var enabled: Boolean = true,
    var outboundTag: String? = null,
    var domain: List<String>? = null,
    var ip: List<String>? = null
)
