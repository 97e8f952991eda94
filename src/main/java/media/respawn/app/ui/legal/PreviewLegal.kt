package media.respawn.app.ui.legal

import media.respawn.shared.api.models.LegalDocumentLink
import media.respawn.shared.api.models.LegalInfo

/** Sample legal documents for previews. */
internal val PreviewLegal = LegalInfo(
    privacy = LegalDocumentLink("Политика конфиденциальности", "https://legal-docs.example/privacy", "2026-10-02"),
    personalDataConsent = LegalDocumentLink("Согласие на обработку персональных данных", "https://legal-docs.example/personal-data-consent", "2026-10-02"),
    terms = LegalDocumentLink("Пользовательское соглашение", "https://legal-docs.example/terms", "2026-10-02"),
    rules = LegalDocumentLink("Правила сообщества", "https://legal-docs.example/rules", "2026-10-02"),
    recommendations = LegalDocumentLink("Рекомендательные технологии", "https://legal-docs.example/recommendations", "2026-10-02"),
    personalDataConsentVersion = "2026-10-02",
    termsVersion = "2026-10-02",
)
