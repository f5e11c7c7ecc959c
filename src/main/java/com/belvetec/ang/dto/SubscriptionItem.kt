package com.belvetec.ang.dto

/** A subscription; [filter] is a pattern the remarks of its profiles must match. */
data class SubscriptionItem(
    var remarks: String = "",
    var url: String = "",
    var filter: String? = null
)
