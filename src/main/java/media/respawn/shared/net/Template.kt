/*
 * Checks an already-split request path against one operation's path template. Literal segments
 * must match exactly, and any segment starting with '{' is a placeholder that accepts any
 * non-empty value.
 */
package media.respawn.shared.net

import media.respawn.shared.api.ContractOperation

internal class Template(val operation: ContractOperation) {
    private val segments: List<String> = operation.path.split('/')
    val literals: List<Boolean> = segments.map { !it.startsWith('{') }

    fun matches(path: List<String>): Boolean {
        // Segment counts must be equal, so the template "a/{id}" matches "a","5" but not
        // "a","5","x".
        if (path.size != segments.size) return false
        for (index in segments.indices) {
            val literal = literals[index]
            if (literal) {
                if (segments[index] != path[index]) return false
            } else if (path[index].isEmpty()) {
                return false
            }
        }
        return true
    }
}
