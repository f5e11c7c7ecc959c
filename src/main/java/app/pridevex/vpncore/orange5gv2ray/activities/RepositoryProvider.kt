/*
 * Each call builds a fresh Repository, so no two callers share one.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import unnamed.Repository

private object RepositoryProvider : () -> Repository {
    override fun invoke(): Repository = Repository()
}
