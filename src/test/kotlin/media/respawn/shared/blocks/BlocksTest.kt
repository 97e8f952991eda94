/*
 * Checks that Blocks shows an unblock as in progress while the server call is open. When that call
 * fails on the network, the user goes back to blocked and a failure is recorded. The fake
 * BlockSource holds the unblock answer in a CompletableDeferred, so the test decides when it
 * arrives. runCurrent steps the test scheduler between the stages.
 */
package media.respawn.shared.blocks

import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.BlockState
import media.respawn.shared.api.models.BlockedUserPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BlocksTest {
    private class Server : BlockSource {
        /**
         * The unblock call stays suspended until the test completes this deferred.
         */
        val unblock = CompletableDeferred<ApiResult<BlockState>>()
        override suspend fun unblock(userId: String) = unblock.await()
        override suspend fun block(userId: String): ApiResult<BlockState> = error("unused")
        override suspend fun list(cursor: String?): ApiResult<BlockedUserPage> = error("unused")
    }

    @Test
    fun anUnblockShowsAsPendingAndFallsBackToBlockedWhenItFails() = runTest {
        val server = Server()
        val blocks = Blocks(server, ContractViolations { _, _, _, _ -> }, backgroundScope)
        // This seeds the known state as blocked before any write, using a ticket taken from the
        // same Blocks.
        blocks.learn("u1", blocked = true, ticket = blocks.ticket())
        runCurrent()

        // set suspends until the server answers, so it runs in async and the test can look at the
        // pending state meanwhile.
        val outcome = async { blocks.set("u1", blocked = false) }
        runCurrent()
        assertEquals(BlockVerb.Unblock, blocks.status("u1").value.writing)

        // The failure comes back as ApiResult.NetworkFailure, not as a thrown exception.
        server.unblock.complete(ApiResult.NetworkFailure(IOException("offline")))
        runCurrent()
        assertTrue(outcome.await() is BlockOutcome.Failed)
        val status = blocks.status("u1").value
        // The optimistic unblocked state is rolled back to blocked, with writing cleared and a
        // Failed failure kept.
        assertEquals(true, status.blocked)
        assertNull(status.writing)
        assertEquals(BlockFailure.Failed::class, status.failure!!::class)
    }
}
