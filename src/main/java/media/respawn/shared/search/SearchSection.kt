package media.respawn.shared.search

/** Which part of the answer a [SearchScope.Section] call should keep. */
enum class SearchSection(val raw: String) {
    /**
     * raw, not the entry name, is the text form; keep it when renaming entries.
     */
    Posts("posts"),
    Games("games"),
    Tests("tests"),
    Authors("authors"),
}
