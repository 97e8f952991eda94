/*
 * Drives PushSdkGate with in-memory fakes. The record fake keeps the account flag and the set of
 * issued providers. The SDK and token fakes append each call to `calls`, so the tests can check
 * the exact order. `stop` reports a result for each provider through its callback. The issued set
 * then shows which providers the gate still treats as holding a token.
 */
package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider
import org.junit.Assert.assertEquals
import org.junit.Test

class PushSdkGateTest {
    /**
     * JUnit builds a fresh test instance for each test, so this record, `calls` and the gate start
     * empty every time.
     */
    private val record = object : PushSdkRecord {
        var allows = false
        val issued = mutableSetOf<PushProvider>()
        override fun accountAllows() = allows
        override fun recordAccount(allows: Boolean) { this.allows = allows }
        override fun issued(): Set<PushProvider> = issued.toSet()
        override fun recordIssued(provider: PushProvider) { issued += provider }
        override fun recordDeleted(provider: PushProvider) { issued -= provider }
    }
    private val calls = mutableListOf<String>()
    private val sdk = object : PushSdk {
        override fun start() { calls += "start" }
        override fun stop(providers: Set<PushProvider>, deleted: (PushProvider, Boolean) -> Unit) {
            // Each provider is reported as deleted successfully.
            providers.forEach { calls += "delete $it"; deleted(it, true) }
        }
    }
    private val tokens = object : PushTokens {
        override fun onNewToken(provider: PushProvider, token: String) { calls += "token $provider" }
        override fun withdraw() { calls += "withdraw" }
    }
    private val gate = PushSdkGate(record, sdk, tokens) { _, _ -> }

    @Test
    fun aDenialWithdrawsAndDeletesTheIssuedTokens() {
        gate.onConditions(AccountPush.ALLOWED) { true }
        gate.onToken(PushProvider.RUSTORE, "t")
        gate.onConditions(AccountPush.DENIED) { true }

        // The denial withdraws the token before the SDK deletes it. The successful deletion then
        // empties the issued set.
        assertEquals(listOf("start", "token rustore", "withdraw", "delete rustore"), calls)
        assertEquals(emptySet<PushProvider>(), record.issued())
    }

    @Test
    fun aTokenWhileStoppedIsDeletedNotHandedOn() {
        // No ALLOWED conditions have been seen, so the gate is stopped. The token is withdrawn and
        // deleted rather than passed to `onNewToken`.
        gate.onToken(PushProvider.FCM, "t")

        assertEquals(listOf("withdraw", "delete fcm"), calls)
    }

    @Test
    fun aTokenWhileRunningMakesAFailedProviderDeletableAgain() {
        // The first deletion reported fails and the second succeeds, in that order.
        val answers = mutableListOf(false, true)
        val failingOnce = object : PushSdk {
            override fun start() { calls += "start" }
            override fun stop(providers: Set<PushProvider>, deleted: (PushProvider, Boolean) -> Unit) {
                providers.forEach { calls += "delete $it"; deleted(it, answers.removeAt(0)) }
            }
        }
        val gate = PushSdkGate(record, failingOnce, tokens) { _, _ -> }
        gate.onConditions(AccountPush.ALLOWED) { true }
        gate.onToken(PushProvider.FCM, "t1")
        // This deletion fails, so FCM stays in the issued set after the denial.
        gate.onConditions(AccountPush.DENIED) { true }
        gate.onConditions(AccountPush.ALLOWED) { true }
        // A new token arrives while the gate is running again. The empty set at the end shows FCM
        // was deleted successfully on the next denial.
        gate.onToken(PushProvider.FCM, "t2")
        gate.onConditions(AccountPush.DENIED) { true }

        assertEquals(emptySet<PushProvider>(), record.issued())
    }
}
