package media.respawn.shared.analytics

import kotlinx.serialization.Serializable

/**
 * The surface that led to an article open. Reading surfaces [Feed];
 * continuation surfaces [Related]/[Next]; discovery [Search]/[Taxonomy];
 * the game's own citations [Game].
 */
@Serializable
enum class ArticleOpenSource(
    code: String,
) {
    /**
     * Each code passes through MachineCode.known when the enum initializes, so one ill-formed code
     * throws on first use of any constant.
     */
    Feed("feed"),
    Following("following"),
    Push("push"),
    Notifications("notifications"),
    AppLink("app_link"),
    ArticleLink("article_link"),
    Related("related"),
    Next("next"),
    Search("search"),
    Profile("profile"),
    Saved("saved"),
    Game("game"),
    Taxonomy("taxonomy"),
    Authoring("authoring"),
    Other("other"),
    ;

    /** The wire code, canonicalized at definition time (fail-closed). */
    val code: MachineCode = MachineCode.known(code)
}
