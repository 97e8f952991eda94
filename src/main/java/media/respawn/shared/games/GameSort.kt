package media.respawn.shared.games

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a game catalog page is ordered. */
@Serializable
enum class GameSort(val raw: String) {
    /**
     * The serial name matches raw for every value.
     */
    @SerialName("popularity") Popularity("popularity"),
    @SerialName("release") Release("release"),
    @SerialName("rating") Rating("rating"),
}
