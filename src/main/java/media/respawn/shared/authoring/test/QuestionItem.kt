/*
 * Holds one serializable question: its key, description text, optional image media id and its
 * options.
 */
package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

@Serializable
public data class QuestionItem(
    val key: ElementKey,
    val description: String,
    val imageMediaId: String?,
    val options: List<OptionItem>,
)
