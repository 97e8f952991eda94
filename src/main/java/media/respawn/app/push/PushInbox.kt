package media.respawn.app.push

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.shared.push.IncomingPush
import media.respawn.shared.push.MessageReceipt
import media.respawn.shared.push.PushReceipt
import media.respawn.shared.push.PushReceiver

/**
 * What a push delivery turns into: a v2 message this build reads goes to the
 * [receiver], one that cannot be compared is read by its id, and a message
 * without a notification id is reported.
 */
internal class PushInbox(
    private val site: String,
    private val scope: CoroutineScope,
    private val receiver: () -> PushReceiver,
    private val readById: (String) -> Unit,
    private val onShown: () -> Unit,
    private val report: (problem: String, cause: Throwable?) -> Unit,
) {
    /**
     * Accepts a delivery, showing it if this message should be shown and
     * leaving the server to answer about what this build cannot narrow.
     *
     * A v2 this build reads is received on [scope]; a v1 and a v2 this build
     * cannot read are read by the posted id.
     */
    fun accept(data: Map<String, String>, transport: String) {
        // Four outcomes: a readable v2, a v1 carrying only an id, a v2 this build cannot read, and
        // a message without any notification id.
        when (val push = IncomingPush.of(data, site)) {
            is IncomingPush.Message -> {
                val notificationId = push.notificationId
                Log.i("RespawnPush", "push received: notification $notificationId (v2) via $transport")
                // accept returns before the message is received; [receiver] is resolved inside the
                // coroutine, at receive time.
                scope.launch {
                    when (val receipt = receiver().receive(push)) {
                        MessageReceipt.ReadById -> {
                            Log.i(
                                "RespawnPush",
                                "push: notification $notificationId bears no push tag to " +
                                    "compare; read by its id",
                            )
                            // Without a push tag there is nothing to compare, so the notification
                            // is read by its id.
                            readById(notificationId)
                        }
                        is PushReceipt.Settled -> {
                            log(notificationId, receipt)
                            // Only a shown message calls [onShown]; a duplicate or a dropped one
                            // is only logged.
                            if (receipt is PushReceipt.Shown) onShown()
                        }
                    }
                }
            }
            is IncomingPush.ById -> {
                Log.i("RespawnPush", "push received: notification ${push.notificationId} via $transport")
                readById(push.notificationId)
            }
            is IncomingPush.Unreadable -> {
                report(
                    "push: notification ${push.notificationId} via " +
                        "$transport is not a v2 this build reads (${push.problem}); read " +
                        "by its id",
                    null,
                )
                // The report does not stop delivery; the id is still read, so the notification is
                // not lost.
                readById(push.notificationId)
            }
            is IncomingPush.Unexpected -> {
                // With no id there is nothing to read; the message is only reported.
                report(
                    "push: a message without a notification id (data keys " +
                        "${push.keys}) via $transport",
                    null,
                )
            }
        }
    }

    /**
     * Reads the notification a push names and shows it unless it was shown,
     * calling [onShown] when it was.
     */
    suspend fun read(notificationId: String, lastAttempt: Boolean): PushReceipt =
        receiver().receive(notificationId, lastAttempt).also { receipt ->
            if (receipt is PushReceipt.Shown) onShown()
        }

    /**
     * Logs a settled receipt, which is one of Shown, Duplicate or Dropped.
     */
    private fun log(id: String, receipt: PushReceipt.Settled) {
        when (receipt) {
            is PushReceipt.Shown -> Log.i("RespawnPush", "push: notification $id shown")

            PushReceipt.Duplicate -> Log.i("RespawnPush", "push: notification $id shown already; the copy is dropped")

            is PushReceipt.Dropped -> Log.i("RespawnPush", "push: notification $id dropped: ${receipt.reason}")
        }
    }
}
