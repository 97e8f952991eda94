package media.respawn.app.ui.notifications

/** The places a subscription button can appear. */
enum class SubscribeButtonStyle {
    /** A reader's profile. */
    Profile,

    /** A game's page. */
    Game,

    /** A taxonomy's page. */
    Taxonomy,

    /** A compact row: a small button without an icon. */
    Row,
}
