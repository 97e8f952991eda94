/*
 * Identifies which test the editor works on: a local draft, a new test of one type, or a server
 * test. Each case serializes under its SerialName tag, and blank ids fail in init, during decoding
 * too.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.authoring.test.TestType

@Serializable
sealed interface EditedTest {
    @Serializable
    @SerialName("draft")
    data class Draft(val localId: String) : EditedTest {
        init {
            require(localId.isNotBlank()) { "Draft id must not be blank" }
        }
    }

    /**
     * The type is stored under the key testType, encoded by TestType's own serializer.
     */
    @Serializable
    @SerialName("new")
    data class New(
        @SerialName("testType")
        @Serializable(with = TestType.Serializer::class)
        val type: TestType,
    ) : EditedTest

    @Serializable
    @SerialName("server")
    data class Server(val testId: String) : EditedTest {
        init {
            require(testId.isNotBlank()) { "Test id must not be blank" }
        }
    }
}
