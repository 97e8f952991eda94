/*
 * Builds Drafts over MemoryDraftDao with a session source backed by a MutableStateFlow. It creates
 * one draft per account by switching that flow, then signs out user-1 through AccountDrafts.
 * Afterwards it switches to user-2 and checks that only user-2's draft remains and that locked
 * reports LockedDrafts("user-2", 0).
 */
package media.respawn.app.authoring

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import media.respawn.shared.auth.SignOutResult
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.LockedDrafts
import org.junit.Assert.assertEquals
import org.junit.Test

/** Sign-out forgets the drafts of the account that was signed in, once its session has ended. */
class AccountDraftsTest {

    @Test
    fun signingOutForgetsTheEndedAccountsDraftsOnly() = runBlocking {
        val signedIn = MutableStateFlow<DraftSession?>(DraftSession("user-1", 1))
        // Both current and changes read the same flow, so assigning signedIn.value switches the
        // session for Drafts and AccountDrafts alike.
        val sessions = object : DraftSessions {
            override fun current(): DraftSession? = signedIn.value
            override val changes: Flow<DraftSession?> = signedIn
        }
        var ids = 0
        // The clock is fixed at 1000 and ids count up from id-1, so the two drafts get id-1 and
        // id-2.
        val drafts = Drafts(MemoryDraftDao(), sessions, { 1_000L }, newId = { "id-${++ids}" })
        drafts.create(DraftKind.Post, DraftSnapshot(1, "{}"), "Своё")
        // The test relies on create filing each draft under the session current at that moment,
        // giving each account one draft.
        signedIn.value = DraftSession("user-2", 2)
        drafts.create(DraftKind.Post, DraftSnapshot(1, "{}"), "Чужое")
        // user-1 is made current again before AccountDrafts is built, so signOut ends user-1's
        // session.
        signedIn.value = DraftSession("user-1", 1)
        // endSession clears the session before returning Revoked, and report rethrows any failure,
        // so an error during sign-out fails the test.
        val account = AccountDrafts(drafts, sessions, endSession = {
            signedIn.value = null
            SignOutResult.Revoked
        }, report = { _, failure -> throw failure })

        assertEquals(SignOutResult.Revoked, account.signOut())

        // Signed in again as the other account: its draft is still there, none of user-1 is locked.
        signedIn.value = DraftSession("user-2", 2)
        assertEquals(listOf("Чужое"), drafts.observe().first().map { it.title })
        assertEquals(LockedDrafts("user-2", 0), account.locked.first())
    }
}
