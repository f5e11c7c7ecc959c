/*
 * Creates a new Repository on every call; no instance is cached.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import unnamed.Repository

private object RepositoryInitializer : () -> Repository {
    override fun invoke() = Repository()
}
