/*
 * Wraps a Participation as a () -> Long whose every invocation calls ticket() again, caching
 * nothing.
 */
package media.respawn.app.ui.article

import media.respawn.shared.participation.Participation

/** Bound reference to [Participation.ticket]. */
internal class ArticleTicketRef3(private val receiver: Participation) : () -> Long {
    override fun invoke(): Long = receiver.ticket()
}
