/*
 * Returns the activity's ViewModelStore when invoked, reading it at call time rather than
 * capturing it at construction.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class StoreOwnerProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
