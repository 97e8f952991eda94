package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A line break inside the containing paragraph. */
@Serializable
@SerialName("hardBreak")
public data object HardBreak : InlineAtom
