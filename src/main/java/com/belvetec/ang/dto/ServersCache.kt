package com.belvetec.ang.dto

/** A row of the server list: the profile and its key in the store. */
data class ServersCache(val guid: String, val profile: ProfileItem)
