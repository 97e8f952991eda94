/*
 * Builds the Compose pieces of a user profile screen: a header with avatar, name, meta lines, a
 * collapsible bio, a stats bar and a slot the caller fills with its subscribe control, plus rows
 * for pinned posts, comments and tests, and a loading skeleton for the header. Each function takes
 * ready model data and callbacks, and only the bio keeps state of its own, so the caller decides
 * order, lists and tap handling. Membership dates use the fixed site zone, and counts go through
 * groupedCount in the app locale. Post rows reuse the feed's card helpers, and test rows reuse the
 * participation row.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.NumberFormat

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import kotlin.time.Instant

import media.respawn.app.R
import media.respawn.app.AppLocale
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.PostRowCard
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.feed.cardCover
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.feed.postCardUi
import media.respawn.app.ui.feed.rowCoverWidth
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestParticipationRow
import media.respawn.app.ui.participation.TestRow
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.UserComment
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.comments.CommentTargetKind
import media.respawn.shared.comments.kindId

/** Collapsed bio height before the «Подробнее…» control. */
private const val BIO_LINES = 4

/** Cap for a comment body inside the activity feed. */
private const val COMMENT_LINES = 6

/** The site's display timezone; displayed dates are rendered in Europe/Moscow. */
private val SiteZone = TimeZone.of("Europe/Moscow")

/** Thumbnail edge for test participation rows. */
private val TestCoverSize = 48.dp

/** `name` falling back to `username` — the header's display name. */
fun displayName(profile: UserProfile): String = profile.name?.takeIf { it.isNotBlank() } ?: profile.username

/** Groups thousands with the app locale's separator. */
internal fun groupedCount(n: Int): String = NumberFormat.getIntegerInstance(AppLocale).format(n)

/**
 * Avatar ([AvatarSize.Large]) + bold 22sp name, the `@login` + job-title meta
 * lines, the member-since line, collapsible bio, three-cell stats bar, and the
 * subscribe slot.
 */
@Composable
fun ProfileHeader(
    profile: UserProfile,
    subscribe: @Composable () -> Unit,
) {
    val colors = RespawnTheme.colors
    // Computed once and passed to both the avatar and the heading, so both use the same fallback;
    // a name of only spaces counts as blank and shows the username instead.
    val name = displayName(profile)
    // The 4dp top inset matches the vertical padding of ProfileHeaderSkeleton, so the header
    // starts at the same height when it replaces the skeleton.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = RespawnSpacing.gutter, top = 4.dp, end = RespawnSpacing.gutter, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RespawnAvatar(
                name = name,
                size = AvatarSize.Large,
                photo = profile.avatar?.let { coverPainter(it, AvatarSize.Large.size) },
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = name,
                    modifier = Modifier.semantics { heading() },
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    lineHeight = 26.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The role badge is drawn only when non-blank and always sits before the
                    // username on the same line.
                    profile.roleBadge?.takeIf { it.isNotBlank() }?.let {
                        RespawnTag(label = it, style = TagStyle.Outlined)
                    }
                    MetaText(stringResource(R.string.user_profile_username, profile.username))
                }
                profile.jobTitle?.takeIf { it.isNotBlank() }?.let { MetaText(it) }
                // Always shown, unlike the job title and bio, because registeredAt is not
                // nullable.
                MetaText(memberSince(profile.registeredAt))
            }
        }

        // spacedBy only spaces children that are emitted, so a missing bio leaves no empty gap
        // between the meta block and the stats bar.
        profile.bio?.takeIf { it.isNotBlank() }?.let { Bio(it) }
        ProfileStats(profile)
        subscribe()
    }
}

/**
 * Shared muted label style for the header meta lines, comment dates and the test line, so they all
 * look the same.
 */
@Composable
private fun MetaText(text: String) {
    Text(
        text,
        color = RespawnTheme.colors.textMuted,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * «Участник с августа 2023»: the genitive month name comes from the
 * `month_genitive_names` resource array, and the date is taken in the site's
 * `Europe/Moscow` zone.
 */
@Composable
private fun memberSince(registeredAt: Instant): String {
    // Indexed by month.ordinal, so the resource array must list at least twelve names starting
    // with January; a registration in August gives ordinal 7, the eighth entry.
    val months = stringArrayResource(R.array.month_genitive_names)
    // Converted in SiteZone rather than the device zone, so an instant near a month boundary gives
    // the same month and year on every device.
    val date = registeredAt.toLocalDateTime(SiteZone)
    return stringResource(
        R.string.user_profile_member_since,
        months[date.month.ordinal],
        date.year,
    )
}

/**
 * The bio, rendered at most [BIO_LINES]; a «Подробнее…» control expands it
 * when — and only when — the text overflows. Overflow is measured from the
 * text layout, not guessed from the character count.
 */
@Composable
private fun Bio(bio: String) {
    val colors = RespawnTheme.colors
    // Both flags are keyed on the bio text, so a different bio resets them; being saveable, they
    // survive configuration changes.
    var expanded by rememberSaveable(bio) { mutableStateOf(false) }
    var overflows by rememberSaveable(bio) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // While collapsed, maxLines is BIO_LINES and every layout reports whether text was cut
        // off; once expanded, the guard keeps the last collapsed result instead of the unlimited
        // layout's.
        Text(
            text = bio,
            color = colors.textSecondary,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            maxLines = if (expanded) Int.MAX_VALUE else BIO_LINES,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { if (!expanded) overflows = it.hasVisualOverflow },
        )
        // The control can only appear after the first layout has reported overflow. Expanding is
        // one-way, since nothing sets expanded back to false.
        if (overflows && !expanded) {
            Text(
                text = stringResource(R.string.user_profile_bio_more),
                color = colors.textMuted,
                fontSize = 14.sp,
                lineHeight = 21.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable(role = Role.Button) { expanded = true },
            )
        }
    }
}

/**
 * The three-cell «публикации · комментарии · лайки» bar — a card-colored cell
 * with 1dp dividers, counts grouped and in 18sp bold primary text, plural
 * labels in muted.
 */
@Composable
private fun ProfileStats(profile: UserProfile) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    val stats = profile.stats
    // IntrinsicSize.Min makes the row as tall as its tallest cell, so the dividers' fillMaxHeight
    // stretches to that height and not to all available space. Clipping before the background
    // keeps the content inside the rounded shape.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .clip(shape)
                .background(colors.card, shape)
                .border(1.dp, colors.divider, shape),
    ) {
        // Equal weights split the width into thirds whatever the digit counts are; the two
        // dividers take a fixed 1dp each.
        StatCell(stats.posts, R.plurals.user_profile_stats_posts, Modifier.weight(1f))
        VerticalDivider(modifier = Modifier.fillMaxHeight(), thickness = 1.dp, color = colors.divider)
        StatCell(stats.comments, R.plurals.user_profile_stats_comments, Modifier.weight(1f))
        VerticalDivider(modifier = Modifier.fillMaxHeight(), thickness = 1.dp, color = colors.divider)
        StatCell(stats.likesReceived, R.plurals.user_profile_stats_likes, Modifier.weight(1f))
    }
}

/**
 * Renders one stat as a single annotated string, so the number and its plural phrase wrap and read
 * as one text.
 */
@Composable
private fun StatCell(
    count: Int,
    phrase: Int,
    modifier: Modifier,
) {
    val colors = RespawnTheme.colors
    // The raw count picks the plural form, while the grouped string is the value put into the
    // phrase; for example 12500 becomes 12,500 where the locale separator is a comma.
    val grouped = groupedCount(count)
    val label = pluralStringResource(phrase, count, grouped)
    // Only the count carries the primary color and weight; the phrase around it
    // stays muted. If the grouped count isn't found in the label, nothing is styled.
    val annotated =
        buildAnnotatedString {
            append(label)
            // indexOf finds the first match, so only the first place the grouped digits appear in
            // the label is emphasised.
            val start = label.indexOf(grouped)
            if (start >= 0) {
                // The span covers exactly the grouped digits; a grouped value of 1,204 found at
                // index 0 is styled from 0 to 5.
                addStyle(
                    SpanStyle(color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold),
                    start = start,
                    end = start + grouped.length,
                )
            }
        }
    // The muted 12sp base applies to the whole label, and the span above overrides only the count.
    Text(
        text = annotated,
        color = colors.textMuted,
        fontSize = 12.sp,
        modifier = modifier.padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/**
 * «ЗАКРЕПЛЕНО» — a label row plus one [ProfilePostRow] per pinned post.
 *
 * A non-null [onActions] adds a ⋯ per row; null renders the rows bare.
 */
@Composable
fun PinnedPosts(
    posts: List<PostCard>,
    onOpenPost: (PostCard) -> Unit,
    onActions: ((PostCard) -> Unit)?,
) {
    val colors = RespawnTheme.colors
    // With an empty list the heading row still renders, with no rows beneath it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.gutter, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Row(
            modifier = Modifier.semantics { heading() },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = ProfileIcons.pin,
                contentDescription = null,
                tint = colors.textMuted,
                modifier = Modifier.size(14.dp),
            )
            // Uppercased with AppLocale, so the case mapping follows the app language rather than
            // the device default.
            Text(
                text = stringResource(R.string.user_profile_pinned).uppercase(AppLocale),
                color = colors.textMuted,
                fontSize = 11.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.3.sp,
            )
        }
        // The same onActions goes to every row, so either all pinned rows get a ⋯ button or none
        // do.
        for (post in posts) ProfilePostRow(post, onOpenPost, onActions)
    }
}

/**
 * One post row — the shared [PostRowCard] with the feed's row cover width,
 * flanked by the ⋯ affordance when [onActions] is set.
 */
@Composable
fun ProfilePostRow(
    post: PostCard,
    onOpen: (PostCard) -> Unit,
    onActions: ((PostCard) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The card takes its modifier as a parameter so the same content can use the caller's modifier
    // directly or take weight(1f), which exists only inside the Row scope below.
    val cardContent: @Composable (Modifier) -> Unit = { cardModifier ->
        PostRowCard(
            post = postCardUi(post),
            onClick = { onOpen(post) },
            modifier = cardModifier,
            cover = cardCover(post.cover, rowCoverWidth),
        )
    }
    // With no actions, the caller's modifier goes straight to the card, and the return skips the
    // Row wrapper.
    if (onActions == null) {
        cardContent(modifier)
        return
    }
    // The ⋯ sits outside the tappable card so its tap never also opens the post.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the card all the width left over after the fixed-size icon button.
        cardContent(Modifier.weight(1f))
        // The post title is put into the content description so screen readers can tell the menus
        // of different rows apart; the test tag is the same on every row.
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription =
                stringResource(R.string.profile_pin_post_menu, post.title),
            onClick = { onActions(post) },
            modifier = Modifier.testTag("profile-pin-menu"),
        )
    }
}

/**
 * One «Активность» row: the comment text (at most [COMMENT_LINES] lines, or an
 * attachment placeholder when blank), the target line in primary, the date,
 * divider. Tapping calls [onClick].
 */
@Composable
fun ProfileCommentRow(
    comment: UserComment,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val target = comment.target
    // Post and Test are matched by equality and Unknown by type, so any kind outside the first two
    // still gets the generic «under» wording with the target title.
    val result =
        when (target.kindId) {
            CommentTargetKind.Post -> stringResource(R.string.user_profile_comment_under_post, target.title)
            CommentTargetKind.Test -> stringResource(R.string.user_profile_comment_under_test, target.title)
            is CommentTargetKind.Unknown -> stringResource(R.string.user_profile_comment_under, target.title)
        }
    // The clickable sits on the outer Column, so the tap area and its ripple span the full width,
    // including the padding and the divider row.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        Column(
            Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // isBlank also catches content made only of whitespace, and shows the italic
            // attachment placeholder in that case.
            if (comment.content.isBlank()) {
                Text(
                    text = stringResource(R.string.user_profile_comment_attachment),
                    color = colors.textMuted,
                    fontStyle = FontStyle.Italic,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Text(
                    text = comment.content,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = COMMENT_LINES,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The target line is capped at two lines, so long titles cannot push the date far
            // down.
            Text(
                text = result,
                color = colors.primary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Uses the same cardDate formatting as feed cards, so comment dates match dates
            // elsewhere in the app.
            MetaText(cardDate(comment.createdAt))
        }
        // The divider sits outside the padded inner column but keeps the gutter inset, so it lines
        // up with the text edges.
        HorizontalDivider(Modifier.padding(horizontal = RespawnSpacing.gutter), thickness = 1.dp, color = colors.divider)
    }
}

/**
 * One «Тесты» row — a [TestCoverSize] cover (or a plain block when there is
 * none), title, «N вопросов · дата», and the participation line for [row].
 */
@Composable
fun ProfileTestRow(
    test: TestCard,
    row: TestRow,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shapes = MaterialTheme.shapes
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        val cover = test.cover
        // With no cover, a plain contrast block of the same size and shape keeps titles aligned
        // across rows.
        if (cover == null) {
            Box(
                Modifier
                    .size(TestCoverSize)
                    .clip(shapes.small)
                    .background(colors.contrast),
            )
        } else {
            val density = LocalDensity.current
            // Converts the 48dp edge to pixels for the current density; at density 2.625 that is
            // 48 × 2.625 = 126px, and at 1.5 it is 72px.
            val widthPx = with(density) { TestCoverSize.roundToPx() }
            ArticleImage(
                media = cover,
                contentDescription = null,
                slotWidthPx = widthPx,
                modifier = Modifier.size(TestCoverSize).clip(shapes.small),
            )
        }
        // Weight 1 lets the text column fill the width beside the fixed-size cover and wrap inside
        // it.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = test.title,
                color = colors.textPrimary,
                fontSize = 15.sp,
                lineHeight = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // questionCount both picks the plural form and fills in the number, and the result
            // then goes into the test line together with the date.
            MetaText(
                stringResource(
                    R.string.user_profile_test_line,
                    pluralStringResource(R.plurals.feed_test_questions, test.questionCount, test.questionCount),
                    cardDate(test.publishedAt),
                ),
            )
            // The participation line comes entirely from the shared TestParticipationRow for the
            // given row value.
            TestParticipationRow(row)
        }
    }
}

/** The header skeleton: an avatar block + text lines, full content width. */
@Composable
fun ProfileHeaderSkeleton() {
    // The loading description is attached to the container as a whole, not to each block.
    SkeletonContainer(
        contentDescription = stringResource(R.string.user_profile_loading),
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = RespawnSpacing.gutter, vertical = 4.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Uses AvatarSize.Large, the header avatar's size, so the block takes the same
                // space as the real avatar.
                SkeletonBlock(Modifier.size(AvatarSize.Large.size))
                Column(
                    Modifier.align(Alignment.CenterVertically),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The 20dp block sits where the 22sp name line goes, and the 12dp block where
                    // a meta line goes.
                    SkeletonBlock(Modifier.width(140.dp).height(20.dp))
                    SkeletonBlock(Modifier.width(96.dp).height(12.dp))
                }
            }
            // Three bio-height lines, the last at 70% width, so the block ends unevenly like a
            // paragraph.
            SkeletonBlock(Modifier.fillMaxWidth().height(12.dp))
            SkeletonBlock(Modifier.fillMaxWidth().height(12.dp))
            SkeletonBlock(Modifier.fillMaxWidth(0.7f).height(12.dp))
        }
    }
}
