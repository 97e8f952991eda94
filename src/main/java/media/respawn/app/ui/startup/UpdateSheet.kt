/*
 * Shows a dismissible bottom sheet for an app update, chosen by which SoftUpdateSheet variant is
 * passed in: an offer, ready to install, needs install permission, or failed. UpdateSheet wraps
 * the content in a modal sheet and reports offers through the actions. UpdateSheetContent stacks a
 * title, a body, an optional download size and a button row. The title, body and primary button
 * each come from an exhaustive when over the same variants, so a new variant must be handled in
 * all three. Swipe-dismiss and the "Later" button both call the same actions.dismiss callback.
 */
package media.respawn.app.ui.startup

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import media.respawn.app.R
import media.respawn.app.startup.update.SoftUpdateSheet
import media.respawn.app.startup.update.UpdateFailure
import media.respawn.app.startup.update.retryable
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.DistributionChannel

/** A dismissible bottom sheet — an informative nudge, not a hard gate. */
@Composable
fun UpdateSheet(sheet: SoftUpdateSheet, channel: DistributionChannel, actions: UpdateSheetActions) {
  // The effect lives inside this branch, so it is disposed when the sheet leaves Offer. Because it
  // is keyed on the sheet value, an equal Offer on recomposition does not call offerShown again.
  if (sheet is SoftUpdateSheet.Offer) {
    // Reports the offer once each time a new offer is shown.
    LaunchedEffect(sheet) { actions.offerShown() }
  }
  RespawnModalBottomSheet(onDismissRequest = actions.dismiss, skipPartiallyExpanded = true) {
    // Navigation-bar insets are added only here, so calling UpdateSheetContent directly, as the
    // previews do, lays it out without them.
    UpdateSheetContent(sheet, channel, actions, Modifier.navigationBarsPadding())
  }
}

@Composable
fun UpdateSheetContent(
  sheet: SoftUpdateSheet,
  channel: DistributionChannel,
  actions: UpdateSheetActions,
  modifier: Modifier = Modifier,
) {
  val colors = RespawnTheme.colors
  Column(
    modifier =
      modifier
        .fillMaxWidth()
        .padding(
          start = RespawnSpacing.gutter,
          end = RespawnSpacing.gutter,
          bottom = RespawnSpacing.s4,
        ),
    verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
  ) {
    Text(
      text = titleOf(sheet),
      style = MaterialTheme.typography.titleLarge,
      color = colors.textPrimary,
      modifier = Modifier.semantics { heading() },
    )
    Text(
      text = bodyOf(sheet),
      style = MaterialTheme.typography.bodyMedium,
      color = if (sheet is SoftUpdateSheet.Failed) colors.danger else colors.textSecondary,
    )
    // The size line appears only for an offer that knows its size; a null sizeBytes leaves it out.
    if (sheet is SoftUpdateSheet.Offer && sheet.sizeBytes != null) {
      // Locale-formatted download size, e.g. "18 MB".
      val size = Formatter.formatShortFileSize(LocalContext.current, sheet.sizeBytes)
      Text(
        text = stringResource(R.string.update_offer_size, size),
        style = MaterialTheme.typography.labelSmall,
        color = colors.textMuted,
      )
    }
    Row(
      modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2),
      horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.End),
      verticalAlignment = Alignment.Top,
    ) {
      // "Later" is always offered next to the primary action.
      RespawnButton(
        text = stringResource(R.string.update_offer_later),
        onClick = actions.dismiss,
        variant = ButtonVariant.Text,
      )
      // primaryOf returns the label resource and its callback as a pair, so the button text and
      // action always come from the same branch.
      val (primaryLabel, primaryAction) = primaryOf(sheet, channel, actions)
      RespawnButton(text = stringResource(primaryLabel), onClick = primaryAction)
    }
  }
}

@Composable
private fun titleOf(sheet: SoftUpdateSheet): String =
  when (sheet) {
    is SoftUpdateSheet.Offer ->
      sheet.versionName?.let { stringResource(R.string.update_offer_title_version, it) }
        ?: stringResource(R.string.update_offer_title)
    // Ready and NeedsInstallPermission are matched by equality rather than with is, so they are
    // single objects that carry no data.
    SoftUpdateSheet.Ready -> stringResource(R.string.update_ready_title)
    SoftUpdateSheet.NeedsInstallPermission -> stringResource(R.string.update_permission_title)
    is SoftUpdateSheet.Failed -> stringResource(R.string.update_failed_title)
  }

@Composable
private fun bodyOf(sheet: SoftUpdateSheet): String =
  stringResource(
    when (sheet) {
      is SoftUpdateSheet.Offer -> R.string.update_offer_body
      SoftUpdateSheet.Ready -> R.string.update_ready_body
      SoftUpdateSheet.NeedsInstallPermission -> R.string.update_permission_body
      is SoftUpdateSheet.Failed -> updateFailureText(sheet.failure)
    },
  )

/** The single primary action for [sheet] — label resource + the callback. */
private fun primaryOf(
  sheet: SoftUpdateSheet,
  channel: DistributionChannel,
  actions: UpdateSheetActions,
): Pair<Int, () -> Unit> =
  when (sheet) {
    is SoftUpdateSheet.Offer -> R.string.update_offer_accept to actions.accept
    SoftUpdateSheet.Ready -> R.string.update_install to actions.install
    // This reuses actions.install, the same callback as Ready, under an open-settings label.
    SoftUpdateSheet.NeedsInstallPermission -> R.string.update_open_settings to actions.install
    is SoftUpdateSheet.Failed ->
      if (sheet.failure.retryable) {
        // A retryable failure offers retry. Otherwise, updatePageLabel picks a label for the
        // distribution channel and the button calls openPage.
        R.string.action_retry to actions.retry
      } else {
        updatePageLabel(channel) to actions.openPage
      }
  }

@ComponentPreviews
@Composable
private fun UpdateSheetOfferPreview() =
  PreviewSurface {
    // The 19,000,000-byte size goes through formatShortFileSize, so the preview shows the size
    // line.
    UpdateSheetContent(SoftUpdateSheet.Offer("0.2.0", 19_000_000), DistributionChannel.SITE, previewActions)
  }

@ComponentPreviews
@Composable
private fun UpdateSheetReadyPreview() =
  PreviewSurface { UpdateSheetContent(SoftUpdateSheet.Ready, DistributionChannel.SITE, previewActions) }

@ComponentPreviews
@Composable
private fun UpdateSheetFailedPreview() =
  PreviewSurface {
    UpdateSheetContent(
      SoftUpdateSheet.Failed(UpdateFailure.Corrupted),
      DistributionChannel.SITE,
      previewActions,
    )
  }

/** No-op actions for the previews. */
private val previewActions = UpdateSheetActions({}, {}, {}, {}, {}, {})
