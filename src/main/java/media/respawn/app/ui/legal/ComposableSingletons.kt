/*
 * Supplies a preview lambda that renders LegalDocumentsContent with five fixed legal document
 * links and two empty callbacks.
 */
@file:Suppress("ktlint")

package media.respawn.app.ui.legal

import androidx.compose.runtime.Composable
import media.respawn.shared.api.models.LegalDocumentLink

/**
 * As an object property, the lambda is created once and shared by every caller.
 */
internal object ComposableSingletons {
    /**
     * The document list is rebuilt on each invocation, and the two empty lambdas make any
     * triggered callback do nothing.
     */
    val preview: @Composable () -> Unit = {
        val documents = listOf(
            LegalDocumentLink("Политика конфиденциальности", "https://legal-docs.example/privacy", "2026-10-02"),
            LegalDocumentLink("Согласие на обработку персональных данных", "https://legal-docs.example/personal-data-consent", "2026-10-02"),
            LegalDocumentLink("Пользовательское соглашение", "https://legal-docs.example/terms", "2026-10-02"),
            LegalDocumentLink("Правила сообщества", "https://legal-docs.example/rules", "2026-10-02"),
            LegalDocumentLink("Рекомендательные технологии", "https://legal-docs.example/recommendations", "2026-10-02"),
        )
        LegalDocumentsContent(
            documents,
            {},
            {},
        )
    }
}
