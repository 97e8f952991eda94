/*
 * Hooks sign-out to the container's push component: a suspending step before sign-out and a plain
 * call after it.
 */
package media.respawn.app.di

import media.respawn.shared.auth.SignOutHook

class AppContainerAuthSignOutHook(
    private val container: AppContainer,
) : SignOutHook {
    override suspend fun beforeSignOut() = container.push.beforeSignOut()

    override fun afterSignOut() = container.push.afterSignOut()
}
