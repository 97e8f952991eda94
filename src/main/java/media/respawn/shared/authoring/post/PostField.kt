package media.respawn.shared.authoring.post

/**
 * The wire name of a post field.
 */
enum class PostField(val key: String) {
    /**
     * Keys are wire names; changing one changes what is sent.
     */
    Title("title"), Kicker("kicker"),
    Cover("coverMediaId"),
    Category("categoryId"), Tags("tagIds"), Games("gameIds"),
    SeoTitle("seoTitle"), SeoDescription("seoDescription"),
    SeoKeywords("seoKeywords"),
    SourceUrl("sourceUrl"),
}
