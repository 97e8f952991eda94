/*
 * Adapts ProfileEnvironment.onReaderChanged to a parameterless callback, unlike the games one,
 * which takes a Boolean.
 */
package media.respawn.app.di

import media.respawn.app.ui.profile.ProfileEnvironment

internal class ProfileReaderChangedReload(private val receiver: ProfileEnvironment) : () -> Unit {
    override fun invoke() = receiver.onReaderChanged()
}
