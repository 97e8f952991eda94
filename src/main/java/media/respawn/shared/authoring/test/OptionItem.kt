/*
 * Serializable option record: a keyed title, a correctness flag, and a nullable description, image
 * id and result key.
 */
package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

@Serializable
data class OptionItem(
    val key: ElementKey,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val isCorrect: Boolean,
    val resultKey: ElementKey?,
)
