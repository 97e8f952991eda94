/*
 * Draws the report flow: a bottom sheet where the user picks a reason, adds an optional comment
 * and may also block, plus the snackbar notices a settled report leaves. rememberReportFlow keeps
 * one ReportFlow per environment and composition scope. ReportHost reads that flow's draft,
 * blocking and notice state and shows the sheet, the block host and a snackbar from them. The form
 * reads its state from ReportDraft and writes back through draft.choose, draft.alsoBlock and the
 * comment text state. Sending and dismissing go through callbacks, and small `when` mappings turn
 * reasons, targets, failures and notices into string resources.
 */
package media.respawn.app.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import media.respawn.app.R
import media.respawn.app.ui.account.formatCountdown
import media.respawn.app.ui.blocks.BlockHost
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.CheckboxRow
import media.respawn.app.ui.components.RadioRow
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CreateReportInputReason
import media.respawn.shared.net.ApiResult
import media.respawn.shared.reports.ReportTarget

/**
 * The comment field's minimum height in lines; it is multi-line, so it can still grow past this.
 */
private const val COMMENT_MIN_LINES = 2

/**
 * Caps the quoted excerpt; longer text is cut with an ellipsis at this many lines.
 */
private const val QUOTE_LINES = 3

const val REPORT_ALSO_BLOCK_TAG = "report-also-block"
/**
 * Used both by the field's maxLength transformation and as the counter's limit, so the counter's
 * upper figure always matches what the field accepts.
 */
const val REPORT_COMMENT_MAX_LENGTH = 1_000
const val REPORT_SEND_TAG = "report-send"

const val REPORT_SHEET_TAG = "report-sheet"
/**
 * Width of the bar drawn at the quote's left edge; the quote's start padding adds this width so
 * the text clears the bar.
 */
private val QUOTE_BAR = 3.dp

/** The test tag on the radio keyed by the reason's wire value. */
fun reportReasonTag(reason: CreateReportInputReason): String = "report-reason:${reason.value}"

/**
 * The report flow screens are wired to.
 */
@Composable
internal fun rememberReportFlow(
  environment: ReportsEnvironment,
  onSignIn: () -> Unit,
): ReportFlow {
  // The flow is built with this scope, so coroutines it starts are cancelled when this call leaves
  // composition.
  val scope = rememberCoroutineScope()
  // Lets the flow call the caller's latest onSignIn without being rebuilt when a new lambda is
  // passed in.
  val onSignIn = rememberUpdatedState(onSignIn)
  // Keyed only on environment and scope; the sign-in lambda reads onSignIn.value at call time, so
  // a new callback never recreates the flow.
  return remember(environment, scope) { ReportFlow(environment, scope) { onSignIn.value() } }
}

/**
 * Renders the open report, its block follow-up and the notice the flow leaves behind.
 */
@Composable
internal fun ReportHost(flow: ReportFlow, snackbars: SnackbarHostState) {
  // The sheet is composed only while the flow holds a draft; when draft becomes null the sheet
  // leaves composition.
  flow.draft?.let { draft ->
    val send = remember(flow) { flow::send }
    // Remembering the method references keeps the same lambda instances across recompositions for
    // one flow, so ReportSheet's parameters stay equal.
    val dismiss = remember(flow) { flow::dismiss }
    ReportSheet(draft = draft, onSend = send, onDismiss = dismiss)
  }

  // The block follow-up shares the same snackbar host as the report notices.
  BlockHost(flow.blocking, snackbars)

  // A scope owned by the host rather than by the effect below.
  val scope = rememberCoroutineScope()
  // The text is resolved here because stringResource must run in composition, not inside the
  // effect.
  flow.notice?.let { notice ->
    val text = noticeText(notice)
    // Keyed on the notice, so each new notice value runs the effect once.
    LaunchedEffect(notice) {
      // If this clears the notice, the `let` block and its effect leave composition and the
      // effect's coroutine is cancelled. showSnackbar suspends until the snackbar goes away, so it
      // is launched in the host's scope to outlive the effect.
      flow.noticeShown()
      scope.launch {
        snackbars.showSnackbar(message = text, withDismissAction = true, duration = SnackbarDuration.Short)
      }
    }
  }
}

/**
 * The overflow entry that opens the report sheet.
 */
@Composable
fun ReportMenuItem(onClick: () -> Unit) {
  RespawnMenuItem(stringResource(R.string.action_report), onClick, icon = RespawnIcons.flag, destructive = true)
}

/**
 * The report form, shown in a modal bottom sheet.
 */
@Composable
internal fun ReportSheet(
  draft: ReportDraft,
  onSend: () -> Unit,
  onDismiss: () -> Unit,
) {
  // skipPartiallyExpanded opens the sheet fully. A swipe or scrim tap goes to the same onDismiss
  // as the close and cancel buttons.
  RespawnModalBottomSheet(
    onDismissRequest = onDismiss,
    modifier = Modifier.testTag(REPORT_SHEET_TAG),
    skipPartiallyExpanded = true,
  ) {
    ReportSheetContent(draft = draft, onSend = onSend, onDismiss = onDismiss)
  }
}

@Composable
internal fun ReportSheetContent(
  draft: ReportDraft,
  onSend: () -> Unit,
  onDismiss: () -> Unit,
) {
  val colors = RespawnTheme.colors

  // imePadding plus the bottom safe-drawing inset keep the action row above the keyboard and the
  // navigation bar.
  Column(Modifier.imePadding().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))) {
    Row(
      Modifier.fillMaxWidth()
        .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s2),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) gives the title the remaining width, so the close button stays pinned at the
      // end.
      Text(
        stringResource(titleOf(draft.subject.target)),
        style = MaterialTheme.typography.titleMedium,
        color = colors.textPrimary,
        modifier = Modifier.weight(1f).semantics { heading() },
      )
      RespawnIconButton(RespawnIcons.close, stringResource(R.string.action_close), onDismiss)
    }

    // The body scrolls between the title row and the actions, which stay in place.
    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
      // Draws nothing when the subject has no excerpt.
      Quote(draft.subject)

      // The group carries the reason label, so it is read with the choices.
      val reasonGroupLabel = stringResource(R.string.report_reason)
      Column(
        Modifier.padding(horizontal = RespawnSpacing.gutter)
          .semantics { contentDescription = reasonGroupLabel }
          .selectableGroup(),
      ) {
        // One radio per enum entry, in declaration order. A new entry needs a case in reasonLabel
        // and reasonHint, because both `when`s are exhaustive.
        CreateReportInputReason.entries.forEach { reason ->
          RadioRow(
            stringResource(reasonLabel(reason)),
            selected = draft.reason == reason,
            onClick = remember(draft, reason) { { draft.choose(reason) } },
            modifier = Modifier.testTag(reportReasonTag(reason)),
            supporting = reasonHint(reason)?.let { stringResource(it) },
            enabled = !draft.sending,
          )
        }
      }

      // The counter reads the live text length against the limit. Input past the limit is rejected
      // by the transformation, so the first figure never exceeds 1,000.
      RespawnTextField(
        state = draft.comment,
        label = stringResource(R.string.report_comment_label),
        modifier = Modifier.fillMaxWidth()
          .padding(horizontal = RespawnSpacing.gutter)
          .padding(top = RespawnSpacing.s2),
        placeholder = stringResource(R.string.report_comment_placeholder),
        helperText = stringResource(R.string.report_comment_helper),
        counterText = stringResource(R.string.field_counter, draft.comment.text.length, REPORT_COMMENT_MAX_LENGTH),
        enabled = !draft.sending,
        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = COMMENT_MIN_LINES),
        inputTransformation = InputTransformation.maxLength(REPORT_COMMENT_MAX_LENGTH),
      )

      // The block choice appears only when the draft offers it. A profile target is worded as
      // blocking the user; a post or comment is worded as blocking its author.
      if (draft.offersBlock) {
        CheckboxRow(
          label = AnnotatedString(
            stringResource(
              if (draft.subject.target is ReportTarget.Profile) {
                R.string.report_also_block_user
              } else {
                R.string.report_also_block_author
              },
            ),
          ),
          checked = draft.alsoBlock,
          onCheckedChange = remember(draft) {
            { checked ->
              draft.alsoBlock = checked
            }
          },
          modifier = Modifier.padding(horizontal = RespawnSpacing.gutter)
            .testTag(REPORT_ALSO_BLOCK_TAG),
          supportingText = stringResource(R.string.report_also_block_hint),
          enabled = !draft.sending,
        )
      }
    }

    // Sits outside the scrolling body, so the failure stays visible just above the buttons. The
    // polite live region announces it when it appears.
    draft.failure?.let { failure ->
      Text(
        failureText(failure),
        style = MaterialTheme.typography.bodySmall,
        color = colors.danger,
        modifier =
        Modifier
          .padding(horizontal = RespawnSpacing.gutter)
          .padding(top = RespawnSpacing.s2)
          .semantics { liveRegion = LiveRegionMode.Polite },
      )
    }

    // FlowRow wraps the buttons to a new line on narrow widths, and Alignment.End keeps them
    // right-aligned. A rate-limited failure keeps the ordinary send label. Whether sending is
    // allowed comes from draft.canSend alone.
    FlowRow(
      Modifier.fillMaxWidth()
        .padding(horizontal = RespawnSpacing.gutter)
        .padding(vertical = RespawnSpacing.s3),
      horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.End),
      verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
      // Cancel uses the same dismiss path as the close icon and the sheet's own dismissal.
      RespawnButton(stringResource(R.string.action_cancel), onDismiss, variant = ButtonVariant.Outlined)
      // After a network or request failure the send button offers a retry.
      RespawnButton(
        text =
        stringResource(
          when (draft.failure) {
            is ReportFailure.Network, is ReportFailure.Failed -> R.string.action_retry
            else -> R.string.report_send
          },
        ),
        onClick = onSend,
        modifier = Modifier.testTag(REPORT_SEND_TAG),
        enabled = draft.canSend,
        loading = draft.sending,
      )
    }
  }
}

/**
 * The content being reported, cut to [QUOTE_LINES] lines and led by its author where known.
 */
@Composable
private fun Quote(subject: ReportSubject) {
  // Returns early, so no quote is drawn for subjects without an excerpt.
  val excerpt = subject.excerpt ?: return
  val colors = RespawnTheme.colors
  // Read in composition because the drawBehind lambda runs at draw time, outside composition.
  val dividerStrong = colors.dividerStrong

  val quoted =
    buildAnnotatedString {
      // A known author is prefixed in bold, with a space before the excerpt; without an author
      // only the excerpt is shown.
      subject.author?.let { author ->
        withStyle(SpanStyle(color = colors.textPrimary, fontWeight = FontWeight.W600)) {
          append(stringResource(R.string.report_quote_author, author))
        }
        append(' ')
      }
      append(excerpt)
    }

  // Order matters: the background and the bar are drawn over the full padded box, then the inner
  // padding insets the text. Only the end corners are rounded, so the bar's edge stays square. The
  // start padding is s3 plus the 3 dp bar width.
  Text(
    quoted,
    Modifier.padding(horizontal = RespawnSpacing.gutter)
      .padding(bottom = RespawnSpacing.s2)
      .fillMaxWidth()
      .background(colors.subtle, RoundedCornerShape(topEnd = RespawnRadius.sm, bottomEnd = RespawnRadius.sm))
      .drawBehind { drawRect(dividerStrong, size = Size(QUOTE_BAR.toPx(), size.height)) }
      .padding(start = RespawnSpacing.s3 + QUOTE_BAR, top = RespawnSpacing.s2, end = RespawnSpacing.s3, bottom = RespawnSpacing.s2),
    color = colors.textSecondary,
    fontSize = 13.sp,
    lineHeight = 19.sp,
    maxLines = QUOTE_LINES,
    overflow = TextOverflow.Ellipsis,
  )
}

/**
 * The hint shown under a reason, where it has one.
 */
private fun reasonHint(reason: CreateReportInputReason): Int? =
  when (reason) {
    CreateReportInputReason.SPAM -> R.string.report_reason_spam_hint
    CreateReportInputReason.ABUSE -> R.string.report_reason_abuse_hint
    CreateReportInputReason.PROHIBITED_CONTENT -> R.string.report_reason_prohibited_hint
    CreateReportInputReason.UNMARKED_SPOILER -> R.string.report_reason_spoiler_hint
    // OTHER has no hint, so its radio gets a null supporting text.
    CreateReportInputReason.OTHER -> null
  }

/**
 * The radio label for each reason; exhaustive, so every enum entry must map to a string.
 */
private fun reasonLabel(reason: CreateReportInputReason): Int =
  when (reason) {
    CreateReportInputReason.SPAM -> R.string.report_reason_spam
    CreateReportInputReason.ABUSE -> R.string.report_reason_abuse
    CreateReportInputReason.PROHIBITED_CONTENT -> R.string.report_reason_prohibited
    CreateReportInputReason.UNMARKED_SPOILER -> R.string.report_reason_spoiler
    CreateReportInputReason.OTHER -> R.string.report_reason_other
  }

/** The sheet title for the kind of content being reported. */
private fun titleOf(target: ReportTarget): Int =
  when (target) {
    is ReportTarget.Post -> R.string.report_title_post
    is ReportTarget.Comment -> R.string.report_title_comment
    is ReportTarget.Profile -> R.string.report_title_profile
  }

/**
 * A rate limit with positive retryAfterSeconds shows a countdown. With null, 0 or a negative
 * value, takeIf yields null and the "later" text is shown instead; for example, 0 falls through to
 * report_rate_limited_later. Failed shows the error status or protocol status. It throws if it
 * carries a NetworkFailure, because the code requires those to arrive as ReportFailure.Network.
 */
@Composable
private fun failureText(failure: ReportFailure): String =
  when (failure) {
    is ReportFailure.Network -> stringResource(R.string.report_network)
    is ReportFailure.RateLimited ->
      failure.retryAfterSeconds?.takeIf { it > 0 }?.let {
        stringResource(R.string.report_rate_limited, formatCountdown(it))
      } ?: stringResource(R.string.report_rate_limited_later)
    is ReportFailure.Failed ->
      stringResource(
        R.string.report_failed,
        when (val f = failure.failure) {
          is ApiResult.Error -> stringResource(R.string.error_code, f.error.status)
          is ApiResult.ProtocolViolation -> stringResource(R.string.error_code_protocol, f.status)
          is ApiResult.NetworkFailure -> error("A network failure is ReportFailure.Network")
        },
      )
  }

/** The snackbar text for a notice the flow leaves behind. */
@Composable
fun noticeText(notice: ReportNotice): String =
  when (notice) {
    // Each notice maps to one message, and OwnContent is worded by the target's kind.
    ReportNotice.Sent -> stringResource(R.string.report_sent)
    ReportNotice.AlreadyInReview -> stringResource(R.string.report_in_review)
    is ReportNotice.OwnContent ->
      stringResource(
        when (notice.target) {
          is ReportTarget.Post -> R.string.report_own_post
          is ReportTarget.Comment -> R.string.report_own_comment
          is ReportTarget.Profile -> R.string.report_own_profile
        },
      )
    ReportNotice.Unavailable -> stringResource(R.string.report_unavailable)
    ReportNotice.NotSent -> stringResource(R.string.report_not_sent)
  }

/** A settled report's notice, drawn as the snackbar that announces it. */
@Composable
internal fun ReportNoticeCard(text: String, modifier: Modifier = Modifier) {
  val colors = RespawnTheme.colors
  // Uses the inverse surface colours, so it looks like the snackbar that announces the notice.
  Snackbar(
    modifier = modifier,
    shape = MaterialTheme.shapes.medium,
    containerColor = colors.inverseSurface,
    contentColor = colors.onInverseSurface,
  ) {
    Text(text)
  }
}

/**
 * A send's failure as the sheet shows it under the form: the danger colour, announced politely.
 */
@Composable
internal fun ReportFailureNotice(failure: ReportFailure, modifier: Modifier = Modifier) {
  // Same style and polite live region as the failure text inside the sheet, so it reads the same
  // outside it.
  Text(
    failureText(failure),
    style = MaterialTheme.typography.bodySmall,
    color = RespawnTheme.colors.danger,
    modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
  )
}
