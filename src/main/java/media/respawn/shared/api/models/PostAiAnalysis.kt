/*
 * Serializable bundle of AI analysis results for a post, including poll data.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * pollSuggestion and createdPoll are nullable, so either may be absent.
 */
@Serializable
data class PostAiAnalysis(
    val fields: PostAiFieldVariants,
    val keywords: List<String>,
    val suggestedTags: List<PostAiSuggestedTag>,
    val quality: List<PostAiQualityGroup>,
    val pollSuggestion: PostAiPollSuggestion?,
    val createdPoll: EditorPoll?,
)
