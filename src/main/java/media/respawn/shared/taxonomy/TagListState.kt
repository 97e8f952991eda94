/*
 * A snapshot of the tag list that TagDirectory publishes; canLoadMore requires tags and no pending
 * load or failure.
 */
package media.respawn.shared.taxonomy

import media.respawn.shared.api.models.Tag

data class TagListState(
    val input: String,
    val query: String?,
    val tags: List<Tag>,
    val endReached: Boolean,
    val loading: TagLoadStage?,
    val failure: TagFailure?,
    val listId: Long,
    val revision: Long,
) {
    val canLoadMore: Boolean
        get() = tags.isNotEmpty() && !endReached && loading == null && failure == null
}
