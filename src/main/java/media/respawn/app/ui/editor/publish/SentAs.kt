package media.respawn.app.ui.editor.publish

/**
 * Чем обернулась отправка — итог для баннера публикации.
 */
enum class SentAs {
    /** Обычная публикация. */
    Published,

    /** Запланирована под дату. */
    Scheduled,

    /** Работа отдана модерации. */
    Moderation,

    /** Итог не подтверждён. */
    Unknown,
}
