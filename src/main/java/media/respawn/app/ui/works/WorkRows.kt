/*
 * Renders the author's works list as Compose cards. WorkCard sends each row either to the full
 * WorkRow card, when it is an AuthorWork, or to UnknownWorkRow, which only offers the site;
 * WorkCardSkeleton copies the card's layout while the list loads. WorkRow builds its card from
 * private pieces: WorkTags for the stage, kind and local-mark tags, metaParts for the meta line,
 * WorkCover for the cover, and RejectionReason for rejected works. The mapping functions at the
 * end turn stages, tabs, local marks and notices into string resources or tag styles; the cards
 * here call only the stage and mark mappings.
 */
package media.respawn.app.ui.works

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.PostMeta
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.feed.cardDateTime
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.UnknownWork
import media.respawn.shared.authoring.WorkRow
import media.respawn.shared.authoring.LocalMark
import media.respawn.shared.authoring.WorkRemoval
import media.respawn.shared.authoring.WorkStage
import media.respawn.shared.authoring.WorkTab
import media.respawn.shared.authoring.WorksNotice
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.net.ApiResult

/** The fixed cover box size. */
private val CoverWidth = 72.dp
/**
 * WorkCover and WorkCardSkeleton both use this size, so the loading slot matches a real cover at
 * 72 by 54 dp, a 4:3 box.
 */
private val CoverHeight = 54.dp
/**
 * Size of the image icon drawn in the middle of the empty cover box.
 */
private val CoverIconSize = 20.dp

/**
 * One work card: tags, title, meta and cover, opened by a click on the whole card.
 *
 * A rejected work shows its reason inside the card, with its own Fix and Delete actions.
 */
@Composable
fun WorkRow(
    work: AuthorWork,
    now: Instant,
    deleting: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    onActions: (() -> Unit)? = null,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // A blank title, empty or only whitespace, shows the untitled string. This same fallback fills
    // in the accessibility labels of the trash and menu buttons, so they never name an empty
    // title.
    val title = work.title.ifBlank { stringResource(R.string.works_untitled) }
    // clip comes before background and clickable so the click ripple stays inside the rounded
    // shape. Padding comes after clickable, so the padded edge of the card also opens the work.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // reason is non-null only for a Rejected stage. It decides two things: whether the
        // trailing action slot is suppressed, and whether the rejection banner is drawn below the
        // row.
        val reason = (work.stage as? WorkStage.Rejected)?.reason
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the text column all the width the fixed-size cover column leaves,
            // so long titles wrap instead of pushing the cover out.
            Column(modifier = Modifier.weight(1f)) {
                WorkTags(work)
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600,
                    modifier = Modifier.padding(vertical = 6.dp).semantics { heading() },
                    color = colors.textPrimary,
                )
                PostMeta(parts = metaParts(work, now))
            }
            Column(
                horizontalAlignment = Alignment.End,
            ) {
                WorkCover(work.cover)
                val removal = work.removal
                // The first matching branch wins. A rejected work shows no icon even when removal
                // is set, because its banner carries Delete. A work with a removal gets the trash
                // icon, even if it also offers the pin menu. If no branch matches, the slot under
                // the cover stays empty.
                when {
                    reason != null -> Unit // the banner owns Delete
                    // The label follows the removal kind, deleting the whole work or only dropping
                    // local edits. The button is disabled while a delete is running, so repeated
                    // taps cannot start another one.
                    removal != null -> RespawnIconButton(
                        icon = RespawnIcons.trash,
                        contentDescription = stringResource(
                            when (removal) {
                                WorkRemoval.Work -> R.string.works_action_delete_named
                                WorkRemoval.LocalEdits -> R.string.works_action_drop_edits_named
                            },
                            title,
                        ),
                        onClick = onDelete,
                        enabled = !deleting,
                    )
                    // Reached only when onActions is non-null; WorkCard passes it only for works
                    // that offer a profile pin.
                    onActions != null -> RespawnIconButton(
                        icon = RespawnIcons.more,
                        contentDescription = stringResource(R.string.profile_pin_post_menu, title),
                        onClick = onActions,
                        modifier = Modifier.testTag("profile-pin-menu"),
                    )
                }
            }
        }
        // Fix reuses onOpen, so fixing a rejected work opens it the same way a click on the card
        // does.
        if (reason != null) RejectionReason(reason, deleting, onOpen, onDelete)
    }
}

/**
 * A work the server returned that this version can't read; offers opening it on the site.
 */
@Composable
fun UnknownWorkRow(onOpenOnSite: () -> Unit, modifier: Modifier = Modifier) {
    // Unlike WorkRow, this card is not clickable as a whole; only its button calls onOpenOnSite.
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        Text(
            text = stringResource(R.string.works_unknown_title),
            style = MaterialTheme.typography.titleSmall,
            fontSize = 15.sp,
            fontWeight = FontWeight.W600,
            color = colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        Text(
            text = stringResource(R.string.works_unknown_body),
            style = MaterialTheme.typography.bodySmall,
            color = colors.textSecondary,
        )
        RespawnButton(
            text = stringResource(R.string.works_open_on_site),
            onClick = onOpenOnSite,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.external,
        )
    }
}

/**
 * One row of the works list: a work this version reads as a [WorkRow] card, [busy] while it is
 * being deleted, with the pin actions only where the profile pin is offered; any other work as
 * an [UnknownWorkRow] that opens the site.
 */
@Composable
fun WorkCard(
    work: WorkRow,
    now: Instant,
    busy: Boolean,
    onOpen: (AuthorWork) -> Unit,
    onDelete: (AuthorWork) -> Unit,
    onActions: (AuthorWork) -> Unit,
    onOpenOnSite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // busy is forwarded as deleting. The menu callback is wrapped only when offersProfilePin is
    // true; otherwise null goes through and WorkRow shows no menu.
    when (work) {
        is AuthorWork -> WorkRow(
            work = work,
            now = now,
            deleting = busy,
            onOpen = { onOpen(work) },
            onDelete = { onDelete(work) },
            modifier = modifier,
            onActions = if (work.offersProfilePin) ({ onActions(work) }) else null,
        )
        is UnknownWork -> UnknownWorkRow(onOpenOnSite, modifier)
    }
}

/** A work card while the list loads: tags, two title lines, meta and the cover slot. */
@Composable
fun WorkCardSkeleton(modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Same structure as WorkRow, a weighted text column plus a cover-sized block, so the list does
    // not jump when real cards replace the skeletons.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // The fractions are parts of the column width. The lines stand in, in order, for the
            // tags, two title lines and the meta line.
            SkeletonLine(Modifier.fillMaxWidth(0.4f))
            SkeletonLine(Modifier.fillMaxWidth(0.9f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.6f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.5f))
        }
        SkeletonBlock(Modifier.size(CoverWidth, CoverHeight))
    }
}

/**
 * FlowRow moves tags onto a new line when they do not fit. They always appear in the same order:
 * the stage tag, then the kind tag (outlined for a post, solid for a test), then the local-mark
 * tag only when work.local is non-null.
 */
@Composable
private fun WorkTags(work: AuthorWork) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnTag(label = stringResource(stageLabel(work.stage)), style = stageTagStyle(work.stage))
        when (work.kind) {
            DraftKind.Post -> RespawnTag(
                label = stringResource(R.string.works_kind_post),
                style = TagStyle.Outlined,
            )
            DraftKind.Test -> RespawnTag(
                label = stringResource(R.string.works_kind_test),
                style = TagStyle.Solid,
            )
        }
        work.local?.let { mark ->
            RespawnTag(label = stringResource(markLabel(mark)), style = markTagStyle(mark))
        }
    }
}

@Composable
private fun metaParts(work: AuthorWork, now: Instant): List<String> = buildList {
    add(cardDateTime(work.updatedAt, now))
    work.questionCount?.let { questions ->
        add(pluralStringResource(R.plurals.feed_test_questions, questions, questions))
    }
    if (work.hasLiveDraft) add(stringResource(R.string.works_live_draft))
}

/**
 * The cover slot at the fixed cover size. Without a cover it shows a subtle box with a 1dp
 * frame and an image icon.
 */
@Composable
private fun WorkCover(cover: ResolvedMedia?) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.small
    // Both branches share this modifier, so the image and the placeholder have the same size and
    // clip shape.
    val box = Modifier.size(CoverWidth, CoverHeight).clip(shape)
    // The slot width is converted from dp at the current density; at density 2.75 the 72 dp slot
    // rounds to 198 px.
    if (cover != null) {
        // Decode to the slot's width in pixels.
        ArticleImage(
            media = cover,
            contentDescription = null,
            slotWidthPx = LocalDensity.current.run { CoverWidth.roundToPx() },
            modifier = box,
        )
    } else {
        // Fallback when the work has no cover: a muted box framed by the stronger divider colour,
        // with the image icon centred.
        Box(
            modifier = box
                .background(colors.subtle)
                .border(1.dp, colors.dividerStrong, shape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = RespawnIcons.image,
                contentDescription = null,
                tint = colors.textMuted,
                modifier = Modifier.size(CoverIconSize),
            )
        }
    }
}

/**
 * Danger-coloured banner shown under a rejected work. Fix stays enabled at all times, while Delete
 * is disabled and shows its loading state for as long as deleting is true.
 */
@Composable
private fun RejectionReason(reason: String, deleting: Boolean, onFix: () -> Unit, onDelete: () -> Unit) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.dangerContainer, MaterialTheme.shapes.small)
            .padding(
                start = RespawnSpacing.s3,
                top = 10.dp,
                end = RespawnSpacing.s3,
                bottom = RespawnSpacing.s1,
            ),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        Text(
            text = stringResource(R.string.works_reason_title).uppercase(),
            style = RespawnTheme.type.tag,
            color = colors.danger,
        )
        Text(
            text = reason,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.textPrimary,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
            RespawnButton(
                text = stringResource(R.string.works_action_fix),
                onClick = onFix,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.pen,
            )
            RespawnButton(
                text = stringResource(R.string.works_action_delete),
                onClick = onDelete,
                variant = ButtonVariant.TextDanger,
                size = ButtonSize.Small,
                enabled = !deleting,
                loading = deleting,
            )
        }
    }
}

/**
 * True only for a post that has a serverId and is published but not scheduled. For any other stage
 * the safe cast yields null, and null == false is false. So a scheduled post, a test, or a
 * published post without a serverId all return false.
 */
val AuthorWork.offersProfilePin: Boolean
    get() = kind == DraftKind.Post && serverId != null &&
        (stage as? WorkStage.Published)?.scheduled == false

/**
 * Resource id for each tab's title.
 */
internal fun tabLabel(tab: WorkTab) = when (tab) {
    WorkTab.Drafts -> R.string.works_tab_drafts
    WorkTab.Review -> R.string.works_tab_review
    WorkTab.Rejected -> R.string.works_tab_rejected
    WorkTab.Published -> R.string.works_tab_published
}

/**
 * Published is split by its scheduled flag, so a scheduled work reads as scheduled, not published.
 * An Unknown stage still gets a label of its own.
 */
internal fun stageLabel(stage: WorkStage) = when (stage) {
    WorkStage.Draft -> R.string.works_stage_draft
    WorkStage.Review -> R.string.works_stage_review
    is WorkStage.Rejected -> R.string.works_stage_rejected
    is WorkStage.Published -> if (stage.scheduled) {
        R.string.works_stage_scheduled
    } else {
        R.string.works_stage_published
    }
    WorkStage.OnDevice -> R.string.works_stage_on_device
    is WorkStage.Unknown -> R.string.works_stage_unknown
}

/**
 * Published uses Success only once it is live; a scheduled work shares the Neutral style with
 * OnDevice and Unknown.
 */
internal fun stageTagStyle(stage: WorkStage) = when (stage) {
    WorkStage.Draft -> TagStyle.Info
    WorkStage.Review -> TagStyle.Warning
    is WorkStage.Rejected -> TagStyle.Danger
    is WorkStage.Published -> if (stage.scheduled) TagStyle.Neutral else TagStyle.Success
    WorkStage.OnDevice, is WorkStage.Unknown -> TagStyle.Neutral
}

/**
 * Resource id for the tag text of each local mark, shown by WorkTags beside the stage and kind
 * tags.
 */
internal fun markLabel(mark: LocalMark) = when (mark) {
    LocalMark.NotCreated -> R.string.works_mark_not_created
    LocalMark.Unsent -> R.string.works_mark_unsent
    LocalMark.Conflict -> R.string.works_mark_conflict
    LocalMark.Gone -> R.string.works_mark_gone
    LocalMark.Refused -> R.string.works_mark_refused
    LocalMark.Deleting -> R.string.works_mark_deleting
}

/**
 * Danger for marks whose local state is at odds with the server (Conflict, Gone, Refused), Warning
 * for unsent edits, and Neutral for the in-between states NotCreated and Deleting.
 */
internal fun markTagStyle(mark: LocalMark) = when (mark) {
    LocalMark.NotCreated, LocalMark.Deleting -> TagStyle.Neutral
    LocalMark.Unsent -> TagStyle.Warning
    LocalMark.Conflict, LocalMark.Gone, LocalMark.Refused -> TagStyle.Danger
}

/**
 * Returns a pair of string resource ids, title first and body second, for the empty state of the
 * given tab.
 */
fun emptyTexts(tab: WorkTab): Pair<Int, Int> = when (tab) {
    WorkTab.Drafts -> R.string.works_empty_drafts_title to R.string.works_empty_drafts_body
    WorkTab.Review -> R.string.works_empty_review_title to R.string.works_empty_review_body
    WorkTab.Rejected -> R.string.works_empty_rejected_title to R.string.works_empty_rejected_body
    WorkTab.Published -> R.string.works_empty_published_title to R.string.works_empty_published_body
}

/** The banner text per notice; a network failure gets the offline copy. */
internal fun noticeText(notice: WorksNotice): Int = when (notice) {
    is WorksNotice.DeleteFailed ->
        if (notice.failure is ApiResult.NetworkFailure) {
            R.string.works_delete_failed_offline
        } else {
            R.string.works_delete_failed
        }
}
