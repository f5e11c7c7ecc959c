/*
 * Loads the auth token in the caller's coroutine context, then switches to the main dispatcher to
 * hand it to the VPN settings.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.VpnSettings

internal class ResolveAndDispatchTask(
    private val context: Context,
    private val settings: VpnSettings?
) {
    suspend operator fun invoke() {
        val token = OpenVPNClientBase.loadAuthToken(context)
        // The settings are updated on the main thread
        withContext(Dispatchers.Main) {
            // With null settings the token is still loaded but then discarded.
            settings?.setAccessToken(token)
        }
    }
}
