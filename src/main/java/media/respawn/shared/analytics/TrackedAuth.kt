/*
 * Turns auth and OAuth failures into machine-code strings for analytics. Fixed cases build their
 * code with MachineCode.known, which throws on a malformed literal. Server codes and unknown
 * callback text go through MachineCode.of instead, which yields "unrecognized" rather than the raw
 * text.
 */
package media.respawn.shared.analytics

import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.OAuthCallbackError
import media.respawn.shared.auth.OAuthFailure

/**
 * Fail-closed `machine_code` coercions for auth failures. Raw platform
 * messages and callback text only ever pass through [MachineCode.of].
 */
fun signInFailureCode(failure: AuthFailure): String =
    when (failure) {
        // MachineCode.known is evaluated on each call, so a literal off the pattern throws
        // IllegalArgumentException every time its branch runs, not at startup.
        AuthFailure.InvalidCredentials -> MachineCode.known("INVALID_CREDENTIALS").value
        AuthFailure.EmailNotVerified -> MachineCode.known("EMAIL_NOT_VERIFIED").value
        AuthFailure.Banned -> MachineCode.known("BANNED").value
        is AuthFailure.RateLimited -> MachineCode.known("RATE_LIMITED").value
        AuthFailure.TokenInvalid -> MachineCode.known("TOKEN_INVALID").value
        AuthFailure.SignedIn -> MachineCode.known("SIGNED_IN").value
        AuthFailure.Unauthorized -> MachineCode.known("UNAUTHORIZED").value
        AuthFailure.SessionNotFound -> MachineCode.known("SESSION_NOT_FOUND").value
        is AuthFailure.Validation -> MachineCode.known("VALIDATION_FAILED").value
        // Lowercase and uppercase codes both satisfy the pattern, so "network" is as valid as
        // "RATE_LIMITED".
        AuthFailure.Network -> MachineCode.known("network").value
        is AuthFailure.Server -> MachineCode.of(failure.code).value
        is AuthFailure.Protocol -> MachineCode.known("protocol").value
    }

/**
 * OAuth failures that wrap a request failure reuse signInFailureCode, so both paths share one code
 * vocabulary.
 */
fun oauthFailureCode(failure: OAuthFailure): String =
    when (failure) {
        // A raw platform/provider description is never a code — fail-closed.
        is OAuthFailure.Callback ->
            when (val error = failure.error) {
                // Only the Unknown branch below takes raw text; for example "bad reason!" fails
                // the pattern and is reported as "unrecognized".
                OAuthCallbackError.AccessDenied -> MachineCode.known("access_denied").value
                OAuthCallbackError.AccountNotLinked -> MachineCode.known("account_not_linked").value
                OAuthCallbackError.AccountMismatch -> MachineCode.known("account_mismatch").value
                OAuthCallbackError.Banned -> MachineCode.known("banned").value
                OAuthCallbackError.ServerError -> MachineCode.known("server_error").value
                is OAuthCallbackError.Unknown -> MachineCode.of(error.raw).value
            }
        OAuthFailure.ProviderUnavailable -> MachineCode.known("provider_unavailable").value
        OAuthFailure.ProviderNotLinked -> MachineCode.known("provider_not_linked").value
        is OAuthFailure.Request -> signInFailureCode(failure.failure)
        OAuthFailure.Expired -> MachineCode.known("expired").value
    }
