package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * List of test ideas
 */

@Serializable
data class TestIdeas (

    val ideas: kotlin.collections.List<kotlin.String>

)
