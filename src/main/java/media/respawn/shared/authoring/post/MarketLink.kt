package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** `marketLink`: an inline atom carrying a market query. */
@Serializable
@SerialName("marketLink")
data class MarketLink(
    val query: String,
    val marks: MarkSet = MarkSet.None,
) : InlineAtom
