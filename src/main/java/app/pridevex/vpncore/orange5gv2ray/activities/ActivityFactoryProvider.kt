/*
 * Supplies a ViewModel factory lazily: each call asks the wrapped activity for its default
 * ViewModelProvider factory.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class ActivityFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory =
        activity.getDefaultViewModelProviderFactory()
}
