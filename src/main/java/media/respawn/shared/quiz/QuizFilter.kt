package media.respawn.shared.quiz

import kotlinx.serialization.Serializable

/** A catalog's filter set; keys the per-filter lists in [QuizCatalog]. */
@Serializable
data class QuizFilter(
    val type: QuizTypeFilter? = null,
    val category: String? = null,
    val sort: QuizSort = QuizSort.New,
)
