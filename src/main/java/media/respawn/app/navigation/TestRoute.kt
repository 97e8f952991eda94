/*
 * Detail route to one test, serialized as "test" with its ref under the key "slug".
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("test")
data class TestRoute(
    @SerialName("slug")
    val ref: String,
) : DetailRoute {
    init {
        require(ref.isNotBlank()) { "Test ref must not be blank" }
    }
}
