/*
 * Lists the two wrapper kinds: authored quote and highlight.
 */
package media.respawn.shared.authoring.post

enum class WrapperKind {
    AUTHORED_QUOTE,
    HIGHLIGHT
}
