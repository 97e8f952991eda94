package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OAuth start parameters.
 */
@Serializable
public data class OAuthStartRequest (

    @SerialName(value = "provider")
    public val provider: OAuthHandoffProvider,

    @SerialName(value = "purpose")
    public val purpose: OAuthStartRequestPurpose,

    @SerialName(value = "codeChallenge")
    public val codeChallenge: String,

    @SerialName(value = "codeChallengeMethod")
    public val codeChallengeMethod: OAuthStartRequestCodeChallengeMethod,

    @SerialName(value = "state")
    public val state: String,

    /**
     * Personal data consent version, if any
     */
    @SerialName(value = "personalDataConsentVersion")
    public val personalDataConsentVersion: String? = null,

    /**
     * Whether the caller confirms the age requirement, if sent
     */
    @SerialName(value = "ageConfirmed")
    public val ageConfirmed: Boolean? = null,

    /**
     * Terms version, if any
     */
    @SerialName(value = "termsVersion")
    public val termsVersion: String? = null

)
