package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.article.blocks.windowWidthPx
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.offline.OfflineStatusLabel
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoPlace
import media.respawn.shared.api.models.Article
import media.respawn.shared.offline.OfflineStatus

/** The community-authorship disclaimer's colored side stripe. */
private val DISCLAIMER_BAR = 4.dp

// --- the hero ----------------------------------------------------------------------------------

@Composable
private fun ArticleHeader(
    article: Article,
    offlineStatus: OfflineStatus?,
    onOpenAuthor: (String) -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenTag: (String) -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            top = RespawnSpacing.s1,
            end = RespawnSpacing.gutter,
        ),
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Labels are resolved here because stringResource needs a composable scope, and the
            // click lambdas are not one.
            val openCategoryLabel = stringResource(R.string.article_open_category)
            val openTagLabel = stringResource(R.string.article_open_tag)
            RespawnTag(
                text = article.category.name,
                modifier = Modifier.clickable(onClickLabel = openCategoryLabel, role = Role.Button) {
                    onOpenCategory(article.category.slug)
                },
            )
            // At most two tags are shown after the category. With no tags, only the category chip
            // appears.
            article.tags.take(2).forEach { tag ->
                RespawnTag(
                    text = tag.name,
                    style = TagStyle.Outlined,
                    modifier = Modifier.clickable(onClickLabel = openTagLabel, role = Role.Button) {
                        onOpenTag(tag.slug)
                    },
                )
            }
        }

        // Marked as a heading so screen readers can jump straight to the title.
        Text(
            text = article.title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.headlineLarge,
            modifier = Modifier
                .padding(top = RespawnSpacing.s3, bottom = 14.dp)
                .semantics { heading() },
        )

        // A null or blank kicker is skipped along with its bottom spacing.
        article.kicker?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W500),
                modifier = Modifier.padding(bottom = 14.dp),
            )
        }

        article.advertising?.let { AdvertisingMark(it, Modifier.padding(bottom = RespawnSpacing.s3)) }

        Byline(article, onAuthorClick = { onOpenAuthor(article.author.slug) })

        // With no offline status, no label and no extra spacing are shown.
        offlineStatus?.let { OfflineStatusLabel(it, Modifier.padding(top = RespawnSpacing.s2)) }

        article.cover?.let { cover ->
            val place = VideoPlace.Cover
            // A null alt falls back to the title, but an empty alt is passed as is. Width is fixed
            // and the height follows 16:9, so a 360dp width gives a 202.5dp tall image.
            ArticleImage(
                media = cover,
                widthPx = windowWidthPx(),
                contentDescription = cover.alt ?: article.title,
                place = place,
                modifier = Modifier
                    .padding(top = RespawnSpacing.s4, bottom = RespawnSpacing.s1)
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(MaterialTheme.shapes.medium),
            )
        }

        // The disclaimer's colored leading stripe is drawn behind the text rather than bordered.
        if (article.communityAuthored) {
            // The top padding comes first so the gap above the disclaimer stays outside the
            // background and the stripe.
            Text(
                text = stringResource(R.string.article_community_disclaimer),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                modifier = Modifier
                    .padding(top = RespawnSpacing.s4)
                    .fillMaxWidth()
                    .background(
                        colors.warningContainer,
                        RoundedCornerShape(
                            topEnd = RespawnRadius.sm, bottomEnd = RespawnRadius.sm,
                        ),
                    )
                    .drawBehind {
                        // Drawn after the background, so the stripe sits on top of the container
                        // fill at its start edge and spans the full height. Only the end corners
                        // are rounded so the stripe's square start edge lines up. The start
                        // padding is the bar width plus s4, which keeps the text clear of the
                        // stripe (4dp bar plus s4).
                        drawRect(colors.warning, size = Size(DISCLAIMER_BAR.toPx(), size.height))
                    }
                    .padding(
                        start = DISCLAIMER_BAR + RespawnSpacing.s4,
                        top = RespawnSpacing.s3,
                        end = RespawnSpacing.s4,
                        bottom = RespawnSpacing.s3,
                    ),
            )
        }
    }
}
