/*
 * Supplies Long tickets from a Participation receiver as a plain function.
 */
package media.respawn.app.di

import media.respawn.shared.participation.Participation

internal class AppContainerBookmarksTicket(
    private val receiver: Participation,
) : () -> Long {
    override fun invoke(): Long = receiver.ticket()
}
