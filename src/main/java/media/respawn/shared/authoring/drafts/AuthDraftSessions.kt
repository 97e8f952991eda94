package media.respawn.shared.authoring.drafts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import media.respawn.shared.auth.AuthRepository
import media.respawn.shared.auth.AuthState

/**
 * Derives a [DraftSession] from the [AuthRepository].
 *
 * The session carries no auth material: it is the signed-in user id plus the
 * session generation. Anything other than a signed-in state with a user id
 * maps to `null`.
 */
class AuthDraftSessions(private val auth: AuthRepository) : DraftSessions {

    /**
     * Emits when either the auth state or the generation changes, and drops successive equal
     * sessions, so a state change that keeps the same user and generation is not re-emitted.
     */
    override val changes: Flow<DraftSession?> = combine(auth.state, auth.sessionGeneration) { state, generation ->
        sessionOf(state, generation)
    }.distinctUntilChanged()

    /**
     * Synchronous snapshot using the same mapping as changes.
     */
    override fun current(): DraftSession? = sessionOf(auth.state.value, auth.sessionGeneration.value)

    private fun sessionOf(state: AuthState, generation: Long): DraftSession? {
        val signedIn = state as? AuthState.SignedIn ?: return null
        // A signed-in state without a user id still counts as no session.
        val userId = signedIn.userId ?: return null
        return DraftSession(userId, generation)
    }
}
