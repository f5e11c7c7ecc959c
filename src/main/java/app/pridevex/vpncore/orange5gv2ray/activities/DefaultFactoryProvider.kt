/*
 * Defers the lookup of the activity's default ViewModelProvider factory until invoked, so each
 * call reads the factory at that moment.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory =
        activity.getDefaultViewModelProviderFactory()
}
