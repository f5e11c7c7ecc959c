/*
 * Resolves CreationExtras on demand: the caller's producer wins when it yields a value, otherwise
 * the activity's default extras are used.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras =
        extrasProducer?.let { produce -> produce() }
            ?: activity.defaultViewModelCreationExtras
}
