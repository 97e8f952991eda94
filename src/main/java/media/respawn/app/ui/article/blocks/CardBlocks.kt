/*
 * Draws three kinds of article body card: a "read also" list of links to other posts, a month of
 * game releases, and a market link. Each composable reads the block environment for the article
 * URL and the link callback. Every tap goes out as a LinkTarget through that callback, and nothing
 * is opened here. The plain functions postLinkTargetOf and calendarRows do the resolving and the
 * picking, so the composables only lay out their results. Release dates become calendar days in
 * the site's time zone before they are shown.
 */
package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import media.respawn.app.R
import media.respawn.app.ui.components.AdMark
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.GameCalendarBlock
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.PostLink
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.games.CalendarMonth

/**
 * Where a post link in the body leads: the article by its post id when there is one, else the
 * [linkTargetOf] classification of its URL against the article; null when neither resolves.
 */
internal fun postLinkTargetOf(link: PostLink, articleUrl: String): LinkTarget? =
    link.postId?.takeIf { it.isNotEmpty() }?.let { LinkTarget.InApp(SiteDestination.Article(it)) }
        ?: linkTargetOf(link.url, articleUrl)

/**
 * A "read also" list of links to other posts under the block's caption (or the bundled title
 * when the caption is blank). Links that resolve to nothing are left out; with none left the
 * block draws nothing.
 */
@Composable
internal fun PostLinksView(block: PostLinkBlock) {
    // The environment supplies the article URL that links are classified against, and the onLink
    // callback that every row reports to.
    val env = LocalBlockEnvironment.current
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Targets are resolved once per block and environment, not on every recomposition, and each
    // link stays paired with its target. Example: of three links (one with a post id, one whose
    // URL resolves, one with neither), two entries remain.
    val entries = remember(block, env) {
        block.links.mapNotNull { link -> postLinkTargetOf(link, env.articleUrl)?.let { link to it } }
    }
    // Returning before the Column means a block whose links all fail to resolve draws no card,
    // rather than a caption alone.
    if (entries.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Marked as a heading so screen readers can jump between blocks by their captions.
        Text(
            block.caption.ifBlank { stringResource(R.string.article_read_also) },
            modifier = Modifier.semantics { heading() },
            color = colors.textMuted,
            style = MaterialTheme.typography.labelLarge,
        )
        entries.forEach { (link, target) ->
            val onClick = remember(env, target) { { env.onLink(target) } }
            // Each row is at least a touch target tall. It is clipped before clickable so the
            // press ripple keeps the small shape.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = RespawnSpacing.touch)
                    .clip(MaterialTheme.shapes.small)
                    .clickable(role = Role.Button, onClick = onClick),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the title all the width the icon leaves, so the icon stays at
                // the end of the row and a long title wraps instead of pushing it out.
                Text(
                    link.title,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Links that leave the site carry the external glyph.
                if (target is LinkTarget.Browser || target is LinkTarget.ExternalApp) {
                    // The glyph has a description, so a screen reader also announces that the link
                    // leaves the site.
                    Icon(
                        RespawnIcons.external,
                        contentDescription = stringResource(R.string.article_related_external),
                        modifier = Modifier.size(16.dp),
                        tint = colors.textMuted,
                    )
                }
            }
        }
    }
}

/**
 * The releases to list in a calendar block, at most [CALENDAR_ROWS]: the most anticipated first,
 * then the rest of the month, each part by release date. The pair is (anticipated, others).
 */
internal fun calendarRows(releases: List<CalendarRelease>): Pair<List<CalendarRelease>, List<CalendarRelease>> {
    // Sorting once before splitting leaves both parts in date order. sortedBy is stable, so
    // releases at the same instant keep their input order.
    val sorted = releases.sortedBy { it.releasedAt }
    // Example with CALENDAR_ROWS at 4: six releases, two of them anticipated, give those two and
    // then the two earliest others. Five anticipated give the four earliest of them and no others.
    val hype = sorted.filter { it.hype }.take(CALENDAR_ROWS)
    // hype holds at most CALENDAR_ROWS items, so this count is zero or more, and take(0) yields an
    // empty list.
    val others = sorted.filterNot { it.hype }.take(CALENDAR_ROWS - hype.size)
    return hype to others
}

/**
 * A month of game releases: the anticipated ones, the month's others, and a link to the whole
 * calendar of that month. Each release opens its game page.
 */
@Composable
internal fun CalendarView(block: GameCalendarBlock) {
    val env = LocalBlockEnvironment.current
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // visibleBlocks leaves out blocks without a month or releases.
    val year = block.year ?: return
    // month counts from 1, so March (3) reads the name at index 2 of month_names.
    val month = block.month ?: return
    val releases = block.releases ?: return
    // The split is recomputed only when the releases list changes.
    val (hype, others) = remember(releases) { calendarRows(releases) }
    val monthName = stringArrayResource(R.array.month_names)[month - 1]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Text(
            stringResource(R.string.article_calendar_title),
            modifier = Modifier.semantics { heading() },
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        Text("$monthName $year", color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
        // An empty month still draws its title, the month line and the link to the whole calendar;
        // both sections are then empty and skipped.
        if (releases.isEmpty()) {
            Text(
                stringResource(R.string.article_calendar_empty),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (hype.isNotEmpty()) {
            CalendarSection(stringResource(R.string.article_calendar_hype), hype)
        }
        if (others.isNotEmpty()) {
            CalendarSection(stringResource(R.string.article_calendar_month), others)
        }
        // The link to the month's full calendar is remembered per environment, year and month, and
        // it opens in the app rather than in the browser.
        val onAll = remember(env, year, month) {
            { env.onLink(LinkTarget.InApp(SiteDestination.GameCalendar(CalendarMonth(year, month)))) }
        }
        // A text made clickable and held to the touch height. Its padding comes after clickable,
        // so the padded area responds too.
        Text(
            stringResource(R.string.article_calendar_all),
            modifier = Modifier
                .heightIn(min = RespawnSpacing.touch)
                .clickable(role = Role.Button, onClick = onAll)
                .padding(vertical = RespawnSpacing.s2),
            color = colors.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Emits its title and rows straight into the caller's Column, with no container of its own, so
 * they take the caller's spacing.
 */
@Composable
private fun CalendarSection(title: String, releases: List<CalendarRelease>) {
    val env = LocalBlockEnvironment.current
    val colors = RespawnTheme.colors
    // Indexed by the month's ordinal, which counts from 0: a March date reads index 2.
    val months = stringArrayResource(R.array.month_short_names)
    Text(title, color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
    releases.forEach { release ->
        val date = release.releasedAt.toLocalDateTime(SiteZone).date
        // Keyed by slug, so each row's remembered callback opens that row's game.
        val onClick = remember(env, release.slug) {
            { env.onLink(LinkTarget.InApp(SiteDestination.Game(release.slug))) }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = RespawnSpacing.touch)
                .clickable(role = Role.Button, onClick = onClick),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed width keeps the day-and-month labels in one column, so the names start at
            // the same place on every row.
            Text(
                "${date.day} ${months[date.month.ordinal]}",
                modifier = Modifier.width(56.dp),
                color = colors.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            Column(Modifier.weight(1f)) {
                // A release without a name shows its slug instead, cut to two lines.
                Text(
                    release.name ?: release.slug,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The platform line is left out when there are no platforms, rather than drawn
                // empty. Several platforms are joined with commas on one ellipsized line.
                if (release.platforms.isNotEmpty()) {
                    Text(
                        release.platforms.joinToString(", ") { it.name },
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * A paragraph that is nothing but a market link: a card with the product name and the call to
 * action, opening the link in the browser, and the ad mark below. A link without href, which the
 * inline text drops, draws nothing here either.
 */
@Composable
internal fun MarketCard(inline: MarketLinkInline) {
    val env = LocalBlockEnvironment.current
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Returning before the Column, a link without href draws neither the card nor the ad mark.
    val href = inline.href ?: return
    // The href always goes to the browser as it is; unlike post links, it is not classified
    // against the article.
    val onClick = remember(env, href) { { env.onLink(LinkTarget.Browser(href)) } }
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        // Clipping comes before the fill and clickable so both follow the shape. Padding comes
        // after clickable so the padded edge is tappable too.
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
            // The weight lets the label take the width left by the call to action and the icon,
            // which stay at the end of the row.
            Text(
                inline.linkLabel(),
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.W700),
            )
            Text(
                stringResource(R.string.article_market_cta),
                color = colors.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            // No description: the texts beside it already say what the row does.
            Icon(
                RespawnIcons.external,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textMuted,
            )
        }
        // The ad mark sits below the card, outside the clickable row, so it is not part of the
        // link's tap area.
        AdMark(
            stringResource(R.string.ad_label),
            source = stringResource(R.string.ad_source_partner, stringResource(R.string.article_market_name)),
        )
    }
}

/** Release dates are shown in the site's time zone. */
private val SiteZone = TimeZone.of("Europe/Moscow")

/** How many releases a calendar block lists before pointing at the whole calendar. */
private const val CALENDAR_ROWS = 4
