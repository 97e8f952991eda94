/*
 * Runs signOutWithNotice over AccountDrafts built on a given DraftDao with a scripted sign-out
 * result. It collects the string resource ids the function reports, in the order they are shown.
 */
package media.respawn.app.ui.account

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.authoring.MemoryDraftDao
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.SignOutResult
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.Drafts
import org.junit.Assert.assertEquals
import org.junit.Test

/** Sign-out from the profile tells the person when the server did not end the session, or when the device kept data. */
class SignOutWithNoticeTest {

    /**
     * current and changes both read this one flow, so the drafts layer sees every sign-in change
     * made here.
     */
    private val signedIn = MutableStateFlow<DraftSession?>(DraftSession("user-1", 1))
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = signedIn.value
        override val changes: Flow<DraftSession?> = signedIn
    }

    /**
     * Builds drafts with a fixed clock of 1_000 and a fixed id. endSession signs out by clearing
     * the flow and returns the given result, and report discards errors.
     */
    private fun notices(dao: DraftDao, result: SignOutResult): List<Int> = runBlocking {
        val drafts = AccountDrafts(Drafts(dao, sessions, { 1_000L }, newId = { "id" }), sessions, endSession = {
            signedIn.value = null
            result
        }, report = { _, _ -> })
        val shown = mutableListOf<Int>()
        signOutWithNotice(drafts) { shown += it }
        shown
    }

    @Test
    fun aServerThatDidNotEndTheSessionIsToldOfAndARevokedOneIsNot() {
        assertEquals(listOf(R.string.sign_out_local_only), notices(MemoryDraftDao(), SignOutResult.LocalOnly(AuthFailure.Network)))
        // The previous call cleared the session, so it is set again before the second sign-out.
        signedIn.value = DraftSession("user-1", 2)
        assertEquals(emptyList<Int>(), notices(MemoryDraftDao(), SignOutResult.Revoked))
    }

    @Test
    fun draftsLeftOnTheDeviceAreToldOfAsACleanupFailure() {
        // Delegates everything to a MemoryDraftDao except deleteOwner, which throws IOException.
        // Removing the owner's drafts therefore fails even though the server revoked the session.
        val failing = object : DraftDao by MemoryDraftDao() {
            override suspend fun deleteOwner(owner: String) = throw IOException("disk")
        }
        assertEquals(listOf(R.string.sign_out_cleanup_failed), notices(failing, SignOutResult.Revoked))
    }
}
