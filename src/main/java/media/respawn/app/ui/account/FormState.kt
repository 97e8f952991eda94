package media.respawn.app.ui.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField

/**
 * What a flow's submit button needs to drive itself: whether a call is inflight,
 * the failure to show, and the per-field errors on the form.
 *
 * [started], [succeeded], and [failed] track the form based on these states.
 */
internal class FormState {
    var submitting by mutableStateOf(false)
        private set

    var failure by mutableStateOf<AuthFailure?>(null)
        private set

    /**
     * The epoch-milliseconds time the current [failure], if it's a
     * rate-limit, stops holding submit.
     */
    var retryAtMillis by mutableStateOf<Long?>(null)
        private set

    /** Errors keyed by the field each one belongs to (see [validate]). */
    var fieldErrors by mutableStateOf<Map<AuthField, FieldError>>(emptyMap())
        private set

    /** Call at submit time with every field's error, null where the field is valid; returns whether the form is valid. */
    fun validate(errors: Map<AuthField, FieldError?>): Boolean {
        // The !! cannot fail: null entries are filtered out first, so only fields with an error
        // are kept.
        fieldErrors = errors.filterValues { it != null }.mapValues { it.value!! }
        // A local field error hides any earlier failure; a valid form keeps it until started()
        // clears it.
        if (fieldErrors.isNotEmpty()) failure = null
        return fieldErrors.isEmpty()
    }

    fun started() { submitting = true; failure = null }
    fun succeeded() { submitting = false }

    fun failed(failure: AuthFailure, nowMillis: Long = System.currentTimeMillis()) {
        submitting = false
        if (failure is AuthFailure.Validation) {
            fieldErrors = failure.fields.mapValues { FieldError.Server(it.value) }
            // Server errors tied only to fields show under those fields, with no failure; any
            // `other` error keeps the failure shown.
            this.failure = if (failure.other.isEmpty() && failure.fields.isNotEmpty()) null else failure
        } else this.failure = failure
        // Set only for RateLimited with a retryAfterSeconds, and cleared by any other failure. For
        // example, now 10_000 with 30 s gives 40_000.
        retryAtMillis = (failure as? AuthFailure.RateLimited)
            ?.retryAfterSeconds
            ?.let { nowMillis + it * MILLIS_PER_SECOND }
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1_000L
    }
}
