/*
 * Lists the kinds of game filter; each pairs a singular param with a plural section, and its
 * serial name matches the param.
 */
package media.respawn.shared.games

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GameFilterKind(val param: String, val section: String) {
    @SerialName("genre") Genre("genre", "genres"),
    @SerialName("platform") Platform("platform", "platforms"),
    @SerialName("tag") Tag("tag", "tags"),
    @SerialName("developer") Developer("developer", "developers"),
    /**
     * Series uses the same word for both.
     */
    @SerialName("series") Series("series", "series"),
}
