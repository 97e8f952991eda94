package media.respawn.app.ui.account

import androidx.annotation.StringRes

/**
 * An error shown under one form field: a [Local] rule's string resource (see [AuthValidation]),
 * or a [Server] message used verbatim (see [FormState.failed]).
 */
sealed interface FieldError {
    data class Local(@StringRes val message: Int) : FieldError

    data class Server(val message: String) : FieldError
}
