package media.respawn.app.ui.article

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.rememberAsyncImagePainter
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.components.AdMark
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.taxonomy.TaxonomyChip
import media.respawn.app.ui.taxonomy.TaxonomyChipFlow
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.ArticleAdvertising
import media.respawn.shared.api.models.ArticleTag

private fun articleHeaderCategoryClick(onOpenCategory: (String) -> Unit, article: Article) {
    onOpenCategory(article.category.slug)
}

private fun articleHeaderTagClick(onOpenTag: (String) -> Unit, tag: ArticleTag) {
    onOpenTag(tag.slug)
}

/**
 * Author profiles are opened by username, while categories and tags are opened by slug.
 */
private fun articleHeaderAuthorClick(onOpenAuthorProfile: (String) -> Unit, article: Article) {
    onOpenAuthorProfile(article.author.username)
}

/** Tag chips; tapping one opens that tag by its slug. */
@Composable
private fun ArticleTags(
    tags: List<ArticleTag>,
    onOpenTag: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    TaxonomyChipFlow(modifier) {
        tags.forEach { tag ->
            TaxonomyChip(
                name = tag.name,
                showDot = true,
                onClick = { onOpenTag(tag.slug) },
            )
        }
    }
}

/** The advertising mark: label plus advertiser and erid, display-only. */
@Composable
private fun AdvertisingMark(
    advertising: ArticleAdvertising,
    modifier: Modifier = Modifier,
) {
    // Only non-null parts are joined, so a missing advertiser or erid leaves no stray separator.
    // With both present: "Advertiser · erid: 123". With neither, the string is empty and AdMark
    // gets a null detail.
    val detail = listOfNotNull(advertising.advertiser, advertising.erid?.let { "erid: $it" })
        .joinToString(separator = " · ")
    AdMark(
        label = advertising.label,
        modifier = modifier,
        detail = detail.takeIf { it.isNotEmpty() },
    )
}

/** The author line — avatar, name, date and read time. Tapping opens the author. */
@Composable
private fun Byline(article: Article, onOpenAuthor: () -> Unit) {
    val colors = RespawnTheme.colors
    val author = article.author
    // A blank or missing display name falls back to the username, so the byline is never empty.
    val displayName = author.name?.takeIf(String::isNotBlank) ?: author.username
    val avatarUrl = author.avatar?.let {
        // The image is requested at the avatar's pixel size for this density. For example, a 32dp
        // size at density 2.0 requests 64px.
        imageUrlFor(it, LocalDensity.current.roundToPx(AvatarSize.Small.size))
    }
    val avatarPainter = avatarUrl?.let { rememberAsyncImagePainter(it) }
    Row(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .clickable(
                role = Role.Button,
                onClickLabel = stringResource(R.string.article_open_author),
                onClick = onOpenAuthor,
            ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar takes no click of its own, so a tap anywhere on the row reaches onOpenAuthor
        // through one target.
        RespawnAvatar(
            displayName = displayName,
            painter = avatarPainter,
            onClick = null,
        )
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = displayName,
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
            )
            // The minute count is passed twice: once to pick the plural form and once as the
            // format argument.
            Text(
                text = stringResource(
                    R.string.article_byline_meta,
                    publicationDate(article.publishedAt),
                    pluralStringResource(
                        R.plurals.article_reading_minutes,
                        article.readingTimeMinutes,
                        article.readingTimeMinutes,
                    ),
                ),
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
