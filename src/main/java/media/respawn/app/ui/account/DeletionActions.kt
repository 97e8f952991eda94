package media.respawn.app.ui.account

import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.MyProfile

/** Bundle of callbacks for the account deletion flow. */
data class DeletionActions(
    val onRetryLoad: () -> Unit,
    val onReauth: (OAuthProviderId) -> Unit,
    val onSendCode: () -> Unit,
    val onDelete: (MyProfile) -> Unit,
    val onConfirm: (MyProfile) -> Unit,
    val onDismiss: () -> Unit,
    val onBack: () -> Unit,
)
