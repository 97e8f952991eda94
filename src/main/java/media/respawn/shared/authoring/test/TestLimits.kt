package media.respawn.shared.authoring.test

/**
 * Технические лимиты теста.
 */
object TestLimits {

    /**
     * Applies to each question separately, not across the whole test.
     */
    const val MAX_OPTIONS_PER_QUESTION: Int = 12

    const val MAX_QUESTIONS: Int = 100

    const val MAX_RESULTS: Int = 30

    /** Верхняя граница длины любого текстового поля теста. */
    const val MAX_TEXT_LENGTH: Int = 2_000

    /** Минимальная длина заголовка. */
    const val MIN_TITLE_LENGTH: Int = 2
}
