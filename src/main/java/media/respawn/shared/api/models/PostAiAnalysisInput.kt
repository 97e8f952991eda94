package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Input for an AI analysis of a post. */
@Serializable
public data class PostAiAnalysisInput(
  val title: String,
  val bodyText: String,
  val refresh: Boolean? = null,
)
