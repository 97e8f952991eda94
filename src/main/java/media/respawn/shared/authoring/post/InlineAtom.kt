/*
 * Inline nodes that count as a single length unit, such as HardBreak.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
public sealed interface InlineAtom : InlineNode {
    override val length: Int get() = 1
}
