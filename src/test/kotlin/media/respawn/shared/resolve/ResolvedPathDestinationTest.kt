/*
 * Checks that turning a "post" ResolvedPath with a null second field into a destination gives a
 * ProtocolViolation. The violation must also be reported exactly once, under RESOLVE_PATH, through
 * a ContractViolations callback that only records the operation.
 */
package media.respawn.shared.resolve

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.ResolvedPath
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ResolvedPathDestinationTest {
    private val reported = mutableListOf<ContractOperation?>()
    private val violations = ContractViolations { operation, _, _, _ -> reported += operation }

    @Test
    fun objectKindWithoutRefIsAViolation() {
        val result = ResolvedPath("post", null, "/news/x", "https://app.example/news/x").toDestination(violations)
        assertTrue(result is ApiResult.ProtocolViolation)
        assertEquals(listOf<ContractOperation?>(ContractOperation.RESOLVE_PATH), reported)
    }
}
