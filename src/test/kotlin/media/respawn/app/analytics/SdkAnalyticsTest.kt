/*
 * Sends three contract violations through ContractViolationTracker into SdkAnalytics backed by a
 * recording SDK and checks which of them reach report. The repeated status-200 violation of the
 * same kind is dropped. The status-500 one gets through.
 */
package media.respawn.app.analytics

import media.respawn.shared.analytics.ContractViolationTracker
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.net.ContractViolationKind
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkAnalyticsTest {
    /**
     * Records each SDK call as a string; report keeps only the status and kind attributes, so the
     * expected list also checks their values.
     */
    private class RecordingSdk : AnalyticsSdk {
        val calls = mutableListOf<String>()
        override fun activate() {
            calls += "activate"
        }

        override fun report(name: String, attributes: Map<String, String>) {
            calls += "$name ${attributes["status"]} ${attributes["kind"]}"
        }
    }

    @Test
    fun contractViolationsAreReportedOncePerOperationStatusAndKind() {
        val sdk = RecordingSdk()
        val tracker = ContractViolationTracker(SdkAnalytics(sdk))
        val operation = ContractOperation.entries.first()
        val kind = ContractViolationKind.UNDECODABLE_BODY

        tracker.onContractViolation(operation, 200, kind, "first")
        tracker.onContractViolation(operation, 200, kind, "second")
        tracker.onContractViolation(operation, 500, kind, null)

        // A single activate appears before the reports. The message argument ("first", "second",
        // null) is not recorded, so it is not what separates the two reported calls.
        assertEquals(
            listOf("activate", "contract_violation 200 undecodable_body", "contract_violation 500 undecodable_body"),
            sdk.calls,
        )
    }
}
