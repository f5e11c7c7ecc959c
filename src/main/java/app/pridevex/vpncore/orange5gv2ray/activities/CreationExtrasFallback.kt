/*
 * Produces CreationExtras for ViewModel creation, using the optional producer's result first and
 * the activity's default extras otherwise.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasFallback(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    /**
     * A null producer and a producer that returns null both fall back.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.let { producer -> producer() }
            ?: activity.defaultViewModelCreationExtras
}
