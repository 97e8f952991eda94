/*
 * Serializable sealed root for test result variants; in JSON, the "kind" field selects the
 * concrete subtype.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@OptIn(ExperimentalSerializationApi::class)
@JsonClassDiscriminator("kind")
sealed interface TestResult
