package media.respawn.app.ui.account

import androidx.compose.foundation.text.input.TextFieldState
import media.respawn.shared.account.DeletionFailure
import media.respawn.shared.auth.OAuthFlowState

/**
 * What the deletion form shows, read off [AccountDeletionFlow] on each recomposition: the two
 * fields with their error texts, the reauthentication state (null unless it is a reauth one), the
 * emailed code's progress, the failure with its retry time, and whether a deletion is in flight.
 */
data class DeletionForm(
    val password: TextFieldState,
    val passwordError: String?,
    val code: TextFieldState,
    val codeError: String?,
    val reauth: OAuthFlowState?,
    val codeSent: Boolean,
    val sendingCode: Boolean,
    val failure: DeletionFailure?,
    val retryAtMillis: Long?,
    val deleting: Boolean,
)
