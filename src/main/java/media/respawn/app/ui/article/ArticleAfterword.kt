package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.article.blocks.linkTargetOf
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.PostCard
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.feed.TestSlotCard
import media.respawn.app.ui.feed.cardCover
import media.respawn.app.ui.feed.postCardUi
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.RelatedPostLink
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks

/**
 * What fills the afterword of an opened article: the related posts and the next post.
 * The two parts load apart.
 */
data class ArticleAfterword(
    val related: AfterwordPart<RelatedPosts>,
    val next: AfterwordPart<NextPost>,
) {
    /** Whether either part has failed. */
    val failed: Boolean
        get() =
            related is AfterwordPart.Failed || next is AfterwordPart.Failed

    companion object {
        /**
         * Both parts start as Loading, so failed is false until either part is replaced by Failed.
         */
        val loading: ArticleAfterword =
            ArticleAfterword(
                related = AfterwordPart.Loading,
                next = AfterwordPart.Loading,
            )
    }
}

/** Stable lazy item keys for the afterword slices. */
internal const val NEXT_ARTICLE_KEY = "afterword-next"
/**
 * Kept distinct from the other afterword keys, since lazy item keys must be unique within one
 * list.
 */
const val NEXT_TEST_KEY = "afterword-test"

/** Test tag on the reused [PostCard][media.respawn.app.ui.components.PostCard] next-article tile. */
const val NEXT_ARTICLE_TAG = "next-article"

/** Related-post thumbnail footprint (96×72). */
private val RelatedCoverWidth = 96.dp

private val RelatedCoverHeight = 72.dp

/**
 * Emits the end-of-article afterword — related posts, next article, test slot, and a retry line
 * when loading failed — as lazy items.
 *
 * Each slice renders only once it is [AfterwordPart.Loaded] with content; a slice that is missing
 * contributes no item.
 */
fun LazyListScope.articleAfterword(afterword: ArticleAfterword, actions: AfterwordActions) {
    // Any state other than Loaded, including loading or failed, yields null here, so the slice
    // emits no item.
    val related = (afterword.related as? AfterwordPart.Loaded)?.value
    // An empty related list adds no item; a list whose links all fail to resolve still adds one,
    // which RelatedBlock then renders as nothing.
    if (related != null && related.items.isNotEmpty()) {
        item(key = "afterword-related", contentType = "related") { RelatedBlock(related) }
    }

    val next = (afterword.next as? AfterwordPart.Loaded)?.value
    val nextCard = next?.post
    if (nextCard != null) {
        item(key = NEXT_ARTICLE_KEY, contentType = "next") {
            // Keyed on actions and the card, so the same lambda instance is reused while both are
            // equal and PostCard receives an unchanged onOpen.
            val onOpen = remember(actions, nextCard) { { actions.onOpenNext(nextCard) } }
            NextArticle(nextCard, onOpen)
        }
    }
    // The test slot is shown only alongside a next article.
    val placement = next?.testSlot
    if (nextCard != null && placement != null) {
        item(key = NEXT_TEST_KEY, contentType = "test") {
            val test = placement.test
            // The row comes from the placement's test id, title and stats.
            val testRow = actions.testRows.row(placement.test.id, placement.test.title, placement.test.stats)
            val onOpen = remember(actions, placement) { { actions.onOpenTest(placement) } }
            TestSlotCard(
                test,
                testRow,
                onOpen,
                Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            )
        }
    }

    // The retry line depends only on the failed flag, so it can appear below slices that did load.
    if (afterword.failed) {
        item(key = "afterword-failed", contentType = "failed") {
            AfterwordFailed(actions.onRetry)
        }
    }
}

/**
 * Maps a related-post link to the target it opens: the article by [RelatedPostLink.postId] when
 * present, else the [linkTargetOf] classification of its URL. An in-app destination becomes a
 * [LinkTarget.Related]; any other target passes through unchanged, and an unclassifiable link
 * yields null.
 */
fun relatedTargetOf(link: RelatedPostLink, articleUrl: String): LinkTarget? {
    // A post id wins outright: the URL is not classified at all when one is present.
    link.postId?.let { return LinkTarget.Related(SiteDestination.Article(it)) }
    val target = linkTargetOf(link.url, articleUrl)
    // Only an in-app destination is rewrapped as Related; for example, an external target comes
    // back as it was, and a null from linkTargetOf stays null.
    return if (target is LinkTarget.InApp) LinkTarget.Related(target.destination) else target
}

/** A classified related-post row: the card, its navigation target, and its off-site marker. */
private data class RelatedEntry(val link: RelatedPostLink, val target: LinkTarget, val offSite: Boolean)

/**
 * "Related Posts" — a titled list of related-post rows. Links that resolve to no target are left
 * out; off-site links carry the [RespawnIcons.external] glyph. The title has heading semantics.
 */
@Composable
private fun RelatedBlock(posts: RelatedPosts) {
    val environment = LocalBlockEnvironment.current
    /**
     * Classification is redone only when the posts or the block environment change, not on every
     * recomposition.
     */
    val entries = remember(posts, environment) {
        posts.items.mapNotNull { link ->
            val target = relatedTargetOf(link, environment.articleUrl) ?: return@mapNotNull null
            // Off-site: no post id and the URL does not resolve to a site destination.
            val offSite = link.postId == null &&
                SiteLinks.resolve(link.url, environment.articleUrl) == null
            RelatedEntry(link, target, offSite)
        }
    }
    /**
     * Every link was dropped, so not even the section title is drawn, although the lazy item stays
     * in the list.
     */
    if (entries.isEmpty()) return
    Column(
        modifier = Modifier
            // Article sections sit at the page gutter.
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s6),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        // Only a null title falls back to the bundled string; any non-null title is shown as
        // given.
        SectionTitle(posts.title ?: stringResource(R.string.article_related_title))
        entries.forEach { entry ->
            val onClick = remember(environment, entry) { { environment.onLink(entry.target) } }
            RelatedRow(entry.link, entry.offSite, onClick)
        }
    }
}

/** Heading-styled title shared by the afterword sections. */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.semantics { heading() },
        color = RespawnTheme.colors.textPrimary,
        style = MaterialTheme.typography.titleMedium,
    )
}

/** One related-post row: a neutral bordered card with the title, off-site glyph and thumbnail. */
@Composable
private fun RelatedRow(link: RelatedPostLink, offSite: Boolean, onClick: () -> Unit) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Clip comes before clickable so the press indication stays inside the rounded shape, and
    // padding comes last so the padded area is part of the click target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes all leftover width, which pushes the off-site glyph and the thumbnail to
        // the end edge.
        Text(
            text = link.title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleSmall,
        )
        if (offSite) {
            Icon(
                imageVector = RespawnIcons.external,
                contentDescription = stringResource(R.string.article_related_external),
                modifier = Modifier.size(16.dp),
                tint = colors.textMuted,
            )
        }
        // The post's cover thumbnail; a link with no imageUrl shows none.
        link.imageUrl?.let { imageUrl ->
            Box(
                modifier = Modifier
                    .size(RelatedCoverWidth, RelatedCoverHeight)
                    .clip(MaterialTheme.shapes.small)
                    .background(colors.contrast),
            ) {
                // The image is decorative because the row title already names the post; Crop fills
                // the 96×72 box, and the box's contrast background shows until the image appears
                // or if it fails.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * The next article under a section title, presented by the app's shared post card with its
 * [cardCover] art.
 */
@Composable
private fun NextArticle(card: PostCard, onOpen: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s6),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        SectionTitle(stringResource(R.string.article_next_title))
        PostCard(
            post = postCardUi(card),
            onClick = onOpen,
            modifier = Modifier.testTag(NEXT_ARTICLE_TAG),
            cover = cardCover(card.cover, CARD_SLOT_WIDTH),
        )
    }
}

/** The degraded line + retry button for a failed afterword load. */
@Composable
private fun AfterwordFailed(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Text(
            text = stringResource(R.string.article_afterword_failed),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        RespawnButton(
            text = stringResource(R.string.action_retry),
            onClick = onRetry,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.refresh,
        )
    }
}
