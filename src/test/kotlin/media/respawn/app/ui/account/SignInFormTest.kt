/*
 * Checks AuthValidation's field rules and how FormState records local field errors, server
 * failures and rate limits. It runs under Robolectric with the app's string resources available.
 */
package media.respawn.app.ui.account

import media.respawn.app.R
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The sign-in and sign-up forms' rules: local checks first, then what a server failure shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInFormTest {
    @Test
    fun newPasswordReportsEmptyBeforeShort() {
        assertEquals(FieldError.Local(R.string.field_password_error_empty), AuthValidation.newPassword(""))
        // Seven characters is short and eight passes, so the minimum length is eight.
        assertEquals(FieldError.Local(R.string.field_password_error_short), AuthValidation.newPassword("1234567"))
        assertNull(AuthValidation.newPassword("12345678"))
    }

    @Test
    fun emailIsTrimmedAndNeedsADomain() {
        // Surrounding spaces do not fail the check, while an address whose domain has no dot, like
        // reader@mail, is invalid.
        assertNull(AuthValidation.email("  reader@mail.example "))
        assertEquals(FieldError.Local(R.string.field_email_error_invalid), AuthValidation.email("reader@mail"))
    }

    @Test
    fun localFieldErrorHidesEarlierFailure() {
        val form = FormState()
        form.failed(AuthFailure.Network)
        // An empty email gives a local error and PASSWORD maps to null. validate returns false,
        // clears the earlier Network failure and keeps only the fields that have errors.
        val valid = form.validate(mapOf(AuthField.EMAIL to AuthValidation.email(""), AuthField.PASSWORD to null))
        assertFalse(valid)
        assertNull(form.failure)
        assertEquals(setOf(AuthField.EMAIL), form.fieldErrors.keys)
    }

    @Test
    fun serverFieldErrorsShowUnderFieldsWithoutBanner() {
        val form = FormState()
        // started marks the form as submitting, and the validation failure below must clear that
        // flag.
        form.started()
        form.failed(AuthFailure.Validation(mapOf(AuthField.PASSWORD to "Слишком простой"), emptyList()))
        assertFalse(form.submitting)
        assertNull(form.failure)
        assertEquals(FieldError.Server("Слишком простой"), form.fieldErrors[AuthField.PASSWORD])
    }

    @Test
    fun rateLimitHoldsSubmitUntilRetryTime() {
        val form = FormState()
        // The retry time is nowMillis plus the wait: 10_000 + 30 × 1_000 = 40_000.
        form.failed(AuthFailure.RateLimited(retryAfterSeconds = 30), nowMillis = 10_000)
        assertEquals(40_000L, form.retryAtMillis)
        // A later failure of another kind clears the hold.
        form.failed(AuthFailure.Network)
        assertNull(form.retryAtMillis)
    }
}
