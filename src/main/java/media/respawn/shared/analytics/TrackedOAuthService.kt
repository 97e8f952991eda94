/*
 * Reports the sign-in lifecycle to analytics around an OAuth service while leaving its behaviour
 * and shared state untouched. start tracks the attempt before delegating, and tracks an immediate
 * failure afterwards. onCallback reads the delegate's state flow once the callback has been
 * handled, and uses it to choose between a success event and a failure event. That event reflects
 * whatever state the delegate has set by the time its onCallback returns.
 */
package media.respawn.shared.analytics

import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.auth.CallbackHandling
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose
import media.respawn.shared.auth.OAuthService
import media.respawn.shared.auth.OAuthStart

/**
 * Decorates an [OAuthService], forwarding every call to [delegate] and publishing
 * [SignInStarted] / [SignInSucceeded] / [SignInFailed] as a flow is started and its callback
 * handled. Starts and failures are only tracked for [OAuthPurpose.SignIn].
 */
class TrackedOAuthService(
    private val delegate: OAuthService,
    private val analytics: Analytics,
) : OAuthService {

    override val state: StateFlow<OAuthFlowState> get() = delegate.state

    override suspend fun start(
        provider: OAuthProviderId,
        purpose: OAuthPurpose,
    ): OAuthStart {
        // The started event is sent before delegating, so an attempt is counted even if the
        // delegate throws.
        if (purpose == OAuthPurpose.SignIn) {
            analytics.track(
                AnalyticsEvent.SignInStarted(
                    method = methodOf(provider),
                ),
            )
        }
        val result = delegate.start(provider, purpose)
        if (purpose == OAuthPurpose.SignIn && result is OAuthStart.Failed) {
            analytics.track(
                AnalyticsEvent.SignInFailed(
                    method = methodOf(provider),
                    code = MachineCode.of(oauthFailureCode(result.failure)),
                ),
            )
        }
        return result
    }

    override suspend fun onCallback(fragment: String): CallbackHandling {
        val handling = delegate.onCallback(fragment)
        if (handling is CallbackHandling.Handled) {
            // Success is tracked for any purpose that lands in SignedIn, while a Failed state is
            // tracked only for sign-in. Any other state, or an unhandled callback, sends nothing.
            when (val landed = state.value) {
                is OAuthFlowState.SignedIn ->
                    analytics.track(
                        AnalyticsEvent.SignInSucceeded(
                            method = methodOf(landed.provider),
                        ),
                    )
                is OAuthFlowState.Failed -> if (landed.purpose == OAuthPurpose.SignIn) {
                    analytics.track(
                        AnalyticsEvent.SignInFailed(
                            method = methodOf(landed.provider),
                            code = MachineCode.of(oauthFailureCode(landed.failure)),
                        ),
                    )
                }
                else -> Unit
            }
        }
        return handling
    }

    /**
     * Neither cancel nor resume is tracked, so cancelling sends no success or failure event from
     * this class.
     */
    override suspend fun cancel() = delegate.cancel()

    override suspend fun resume() = delegate.resume()

    private companion object {
        /** Maps an OAuth [provider] to its sign-in method. */
        fun methodOf(provider: OAuthProviderId): SignInMethod =
            SignInMethod.provider(provider.raw)
    }
}
