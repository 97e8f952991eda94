package media.respawn.shared.authoring.post

/** The fixed palette of cell tints, each stored as a hex string; [NONE] has no value. */
public enum class CellColor(public val value: String?) {
    /**
     * NONE maps to null, so consumers must treat value as optional.
     */
    NONE(null), GRAY("#374151"), BLUE("#1e3a8a"), INDIGO("#3730a3"), PURPLE("#581c87"),
    GREEN("#14532d"), AMBER("#78350f"), RED("#7f1d1d"), CYAN("#155e75"),
}
