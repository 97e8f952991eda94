/*
 * Renders one search result as a checkbox row that is checked when the post's path already appears
 * among the selected links, and reports a new link list on each toggle.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

import media.respawn.app.ui.components.CheckboxRow
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.authoring.post.PostLinkRef

/** Строка результата поиска: [CheckboxRow] с заголовком поста и именем автора;
 *  переключение добавляет ссылку на пост или убирает её (по url). */
class PostSearchItemContent(
    private val items: List<PostCard>,
    private val links: List<PostLinkRef>,
    private val onChange: (List<PostLinkRef>) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws.
        val card = items[index]
        val postLink = PostLinkRef(title = card.title, url = card.path)
        // Matching compares url only, so a link with this path but another title still counts as
        // checked.
        val checked = links.any { it.url == postLink.url }
        // Checking appends with no duplicate check, and unchecking removes every link with this
        // url: links [a, b] with card path b gives [a]. The author line falls back to username
        // when name is null.
        CheckboxRow(
            label = AnnotatedString(card.title),
            checked = checked,
            onCheckedChange = { newChecked ->
                onChange(if (newChecked) links + postLink else links.filterNot { it.url == postLink.url })
            },
            supportingText = card.author.name ?: card.author.username,
        )
    }
}
