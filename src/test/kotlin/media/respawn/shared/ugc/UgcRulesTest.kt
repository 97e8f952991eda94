/*
 * Checks that UgcRules.check, held inside its status call by a CompletableDeferred, caches nothing
 * when clear runs before the answer arrives. The answer is completed only after clear, and the
 * status must still be null afterwards.
 */
package media.respawn.shared.ugc

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertNull
import org.junit.Test

class UgcRulesTest {
    @Test
    fun aClearDuringACheckLeavesNoStatusCached() = runTest {
        val answer = CompletableDeferred<ApiResult<UgcRulesStatus>>()
        val rules = UgcRules(object : UgcRulesSource {
            override suspend fun status() = answer.await()
            override suspend fun accept(version: String): ApiResult<UgcRulesStatus> = error("not asked here")
        }, ContractViolations { _, _, _, _ -> })
        // runCurrent runs check until it suspends in status, waiting on the deferred, so clear
        // happens while the check is still in flight.
        launch { rules.check() }
        runCurrent()
        rules.clear()
        answer.complete(ApiResult.Success(UgcRulesStatus(true, "3", "3", null, "https://app.example/rules")))
        runCurrent()
        assertNull(rules.status.value)
    }
}
