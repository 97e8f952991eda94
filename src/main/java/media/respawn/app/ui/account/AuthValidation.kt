package media.respawn.app.ui.account

import media.respawn.app.R

/**
 * Local form validation.
 *
 * A rule returns a [FieldError.Local] string resource, or null when the value passes.
 */
@Suppress("MagicNumber")
object AuthValidation {
    private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$")

    private const val PASSWORD_MIN = 8
    private const val PASSWORD_MAX = 128
    private const val NAME_MIN = 2
    private const val NAME_MAX = 100

    /** Checks the trimmed value for presence and a basic address shape. */
    fun email(value: String): FieldError? {
        val trimmed = value.trim()
        return when {
            trimmed.isEmpty() -> FieldError.Local(R.string.field_email_error_empty)
            !EMAIL.matches(trimmed) -> FieldError.Local(R.string.field_email_error_invalid)
            else -> null
        }
    }

    /** Only checks presence. */
    fun existingPassword(value: String): FieldError? = when {
        value.isEmpty() -> FieldError.Local(R.string.field_password_error_empty)
        else -> null
    }

    /** Checks presence and length bounds. */
    fun newPassword(value: String): FieldError? = when {
        // Checked before length so an empty password gets the empty message, not the short one.
        value.isEmpty() -> FieldError.Local(R.string.field_password_error_empty)
        value.length < PASSWORD_MIN -> FieldError.Local(R.string.field_password_error_short)
        value.length > PASSWORD_MAX -> FieldError.Local(R.string.field_password_error_long)
        else -> null
    }

    /** Checks the length of the trimmed name. */
    fun name(value: String): FieldError? {
        val trimmed = value.trim()
        return when {
            // There is no separate empty message: a blank name trims to length 0 and reports as
            // too short.
            trimmed.length < NAME_MIN -> FieldError.Local(R.string.field_name_error_short)
            trimmed.length > NAME_MAX -> FieldError.Local(R.string.field_name_error_long)
            else -> null
        }
    }
}
