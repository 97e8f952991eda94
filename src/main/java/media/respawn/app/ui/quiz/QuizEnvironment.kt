package media.respawn.app.ui.quiz

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import media.respawn.shared.participation.Participation
import media.respawn.shared.quiz.QuizCatalog
import media.respawn.shared.quiz.QuizSession
import media.respawn.shared.quiz.QuizSource
import media.respawn.shared.screen.ScreenStates

/**
 * The quiz half of the app's DI boundary: the catalogue of the Quizzes tab, the sessions of the
 * tests being played and the account that owns their progress.
 */
class QuizEnvironment(
    private val quizzes: QuizSource,
    /** Votes and reactions on tests, shown under the intro and the result. */
    val participation: Participation,
    private val applicationScope: CoroutineScope,
    private val report: (message: String, throwable: Throwable?) -> Unit,
) {
    /** The catalogue lists, one per filter. */
    val catalog: QuizCatalog = QuizCatalog(quizzes, applicationScope)

    private val mutableCatalogToTop = MutableStateFlow(false)

    /** True while the catalogue has been asked to scroll back to its top. */
    val catalogToTop: StateFlow<Boolean> = mutableCatalogToTop.asStateFlow()

    private val mutableOwner = MutableStateFlow(0L)

    /**
     * The account generation that played progress belongs to. It moves on when the private state
     * is cleared, so progress saved for one account is never restored for another.
     */
    val owner: StateFlow<Long> = mutableOwner.asStateFlow()

    /** One session per test and owner, held for the play screens of this process. */
    private val sessions = ScreenStates<SessionKey, QuizSession>(applicationScope, SESSIONS) { key, sessionScope ->
        QuizSession(key.ref, quizzes, participation, sessionScope, report)
    }

    /** The session of the test [ref] for the current owner. */
    fun session(ref: String): QuizSession = sessions[SessionKey(owner.value, ref)]

    /** Whether progress saved for [owner] may be restored now. */
    fun restorable(owner: Long): Boolean = owner == this.owner.value

    /** Asks the catalogue to scroll back to its top the next time it shows. */
    fun showCatalogFromTop() {
        mutableCatalogToTop.value = true
    }

    /** The catalogue is at its top: the request is done. */
    fun onCatalogAtTop() {
        mutableCatalogToTop.value = false
    }

    /** Restarts every catalogue list from its first page. */
    fun reloadCatalog() {
        catalog.reload()
    }

    /** Connectivity returned: the catalogue and the held sessions retry what failed. */
    fun onNetworkAvailable() {
        catalog.onNetworkAvailable()
        sessions.values.forEach { it.onNetworkAvailable() }
    }

    /** The account signed out: progress played so far no longer belongs to anyone here. */
    fun clearPrivateState() {
        mutableOwner.update { it + 1 }
    }

    private data class SessionKey(val owner: Long, val ref: String)

    private companion object {
        /** How many tests may hold their session at once. */
        const val SESSIONS = 4
    }
}
