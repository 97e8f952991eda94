package media.respawn.app.ui.comments

/** Composer callbacks. */
class ComposerActions(
  val onSend: () -> Unit,
  val onCancelReply: () -> Unit,
  val onCancelEdit: () -> Unit,
  val onPickMedia: () -> Unit,
  val onPickGif: () -> Unit,
  val onRemoveAttachment: () -> Unit,
  val onDropEditedAttachment: () -> Unit,
  val onDiscardUnsent: () -> Unit,
  val onDismissFailure: () -> Unit,
  val onDismissUnsentLost: () -> Unit,
  val onSignIn: () -> Unit,
)
