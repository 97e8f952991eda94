/*
 * Checks the read marks of NotificationCenter against an in-memory Server whose unread set starts
 * as n1 and n2, with n3 already read. A mark is expected to show in the state at once, and the
 * unread count then follows the number the server returns. When the server refuses, the mark is
 * undone and an action failure is set. readByServer is collected to see which ids reach the tray.
 * Each test calls sync and open and lets the background work finish before it marks anything.
 */
package media.respawn.shared.notifications

import java.io.IOException
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationPage
import media.respawn.shared.api.models.NotificationReadResult
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.models.NotificationSettingsUpdate
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.NotificationUnreadCount
import media.respawn.shared.api.models.TelegramLink
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The centre's read marks: shown at once, settled by the server's count, undone when refused. */
// Under Robolectric like the other tests, so no Android class is loaded outside its sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationReadMarksTest {
    /**
     * refuse makes markRead return a network failure and leave unread untouched.
     */
    private class Server(var refuse: Boolean = false) : NotificationSource {
        val unread = mutableSetOf("n1", "n2")
        val items = listOf(note("n1"), note("n2"), note("n3", read = true))

        /**
         * Returns one page holding all three items and no next cursor, whatever cursor is asked
         * for.
         */
        override suspend fun page(cursor: String?): ApiResult<NotificationPage> =
            ApiResult.Success(NotificationPage(items, null))

        override suspend fun unreadCount(): ApiResult<NotificationUnreadCount> =
            ApiResult.Success(NotificationUnreadCount(unread.size))

        /**
         * Removes the ids before counting, so the reply holds the count after the mark: n1 and n2
         * less n1 leaves 1.
         */
        override suspend fun markRead(ids: List<String>): ApiResult<NotificationReadResult> {
            if (refuse) return ApiResult.NetworkFailure(IOException("offline"))
            unread -= ids.toSet()
            return ApiResult.Success(NotificationReadResult(unread.size))
        }

        override suspend fun markReadBefore(before: Instant) = error("not used")
        override suspend fun notification(id: String) = error("not used")
        override suspend fun settings(): ApiResult<NotificationSettings> = error("not used")
        override suspend fun updateSettings(update: NotificationSettingsUpdate) = error("not used")
        override suspend fun linkTelegram(): ApiResult<TelegramLink> = error("not used")
        override suspend fun unlinkTelegram(): ApiResult<Unit> = error("not used")
    }

    /**
     * Builds a centre on backgroundScope, so its work ends with the test; violations and the
     * trailing callback are ignored.
     */
    private fun TestScope.center(server: Server) =
        NotificationCenter(server, ContractViolations { _, _, _, _ -> }, backgroundScope) { _, _ -> }

    @Test
    fun aReadMarkTakesTheServersCountAndReachesTheTray() = runTest {
        val center = center(Server())
        val trayReads = mutableListOf<Collection<String>>()
        // Started undispatched, the collector subscribes before sync runs, so the first emission,
        // the ids already read on the page, is not missed.
        val tray = launch(start = CoroutineStart.UNDISPATCHED) { center.readByServer.toList(trayReads) }
        center.sync()
        center.open()
        advanceUntilIdle()
        // Both n1 and n2 are unread at the start.
        assertEquals(2, center.unread.value)

        center.markRead("n1")
        // Checked before advanceUntilIdle, so n1 already shows as read before the server answers.
        assertEquals(false, center.state.value.items.first { it.notification.id == "n1" }.unread)
        advanceUntilIdle()

        // The count now comes from markRead's reply.
        assertEquals(1, center.unread.value)
        // The page already held n3 as read; then n1 was read here.
        tray.cancel()
        // The collection never ends on its own, so it is cancelled first. The tray got n3 from the
        // page, then n1 from the mark.
        assertEquals(listOf(listOf("n3"), listOf("n1")), trayReads.map { it.toList() })
    }

    @Test
    fun aRefusedReadMarkIsUndone() = runTest {
        val server = Server(refuse = true)
        val center = center(server)
        center.sync()
        center.open()
        advanceUntilIdle()

        // The server refuses this mark.
        center.markRead("n1")
        advanceUntilIdle()

        // After the refusal n1 shows unread again, the count stays at the server's 2, and the
        // state carries an action failure.
        assertEquals(true, center.state.value.items.first { it.notification.id == "n1" }.unread)
        assertEquals(2, center.unread.value)
        assertNotNull(center.state.value.actionFailure)
    }

    private companion object {
        fun note(id: String, read: Boolean = false) = Notification(
            id = id,
            type = "comment",
            createdAt = Instant.fromEpochMilliseconds(1_000),
            readAt = if (read) Instant.fromEpochMilliseconds(2_000) else null,
            actors = emptyList(),
            actorsCount = 0,
            reactions = emptyList(),
            title = "Комментарий",
            snippet = null,
            target = NotificationTarget("post", "p1", "/p/p1", "https://app.example/p/p1"),
        )
    }
}
