/*
 * Kotlinx-serializable bundle of five legal document links, plus separate plain-string version
 * values for the personal-data consent and the terms.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class LegalInfo(
    val privacy: LegalDocumentLink,
    val personalDataConsent: LegalDocumentLink,
    val terms: LegalDocumentLink,
    val rules: LegalDocumentLink,
    val recommendations: LegalDocumentLink,
    val personalDataConsentVersion: String,
    val termsVersion: String
)
