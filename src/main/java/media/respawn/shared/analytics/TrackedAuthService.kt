package media.respawn.shared.analytics

import media.respawn.shared.auth.Account
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.EmailVerification

/**
 * Decorates an [AuthService] so calling screens never instrument. Reports
 * the start, success and failure of email and email-link sign-in; every
 * other call passes straight through to the delegate.
 */
internal class TrackedAuthService(
    private val delegate: AuthService,
    private val analytics: Analytics,
) : AuthService by delegate {

    override suspend fun signIn(email: String, password: String): AuthOutcome<Account> {
        // The start is recorded before the call, so if the delegate throws, only the start is
        // reported.
        analytics.track(
            AnalyticsEvent.SignInStarted(SignInMethod.EMAIL),
        )
        val outcome = delegate.signIn(email, password)
        when (outcome) {
            is AuthOutcome.Success -> analytics.track(
                AnalyticsEvent.SignInSucceeded(SignInMethod.EMAIL),
            )
            is AuthOutcome.Failure -> analytics.track(
                AnalyticsEvent.SignInFailed(
                    SignInMethod.EMAIL,
                    MachineCode.of(signInFailureCode(outcome.failure)),
                ),
            )
        }
        // The delegate's outcome is returned as is; tracking never alters what the caller sees.
        return outcome
    }

    override suspend fun verifyEmail(token: String): AuthOutcome<EmailVerification> {
        // Verifying an email link counts as a sign-in attempt under the EMAIL_LINK method.
        analytics.track(
            AnalyticsEvent.SignInStarted(SignInMethod.EMAIL_LINK),
        )
        val outcome = delegate.verifyEmail(token)
        // A successful verification only counts as a sign-in when it yields SignedIn.
        when (outcome) {
            is AuthOutcome.Success -> when (outcome.value) {
                is EmailVerification.SignedIn -> analytics.track(
                    AnalyticsEvent.SignInSucceeded(SignInMethod.EMAIL_LINK),
                )
                EmailVerification.AlreadyVerified -> {
                    // A link for an account that is already verified does
                    // not sign in, so it is reported as a failed sign-in
                    // with its own code.
                    analytics.track(
                        AnalyticsEvent.SignInFailed(
                            SignInMethod.EMAIL_LINK,
                            ALREADY_VERIFIED,
                        ),
                    )
                }
            }
            is AuthOutcome.Failure -> analytics.track(
                AnalyticsEvent.SignInFailed(
                    SignInMethod.EMAIL_LINK,
                    MachineCode.of(signInFailureCode(outcome.failure)),
                ),
            )
        }
        return outcome
    }

    private companion object {
        /**
         * Built once and reused for every already-verified report.
         */
        val ALREADY_VERIFIED = MachineCode.known("ALREADY_VERIFIED")
    }
}
