@file:JvmName("ContractViolationsKt")

package media.respawn.shared.net

import media.respawn.shared.api.ContractOperation

/** Every operation's URL template, built once. */
private val TEMPLATES: List<Template> = ContractOperation.entries.map(::Template)

/** Orders templates so the first differing [Template.literals] position decides: a literal ranks higher. */
private val BY_LITERALS_FIRST: Comparator<Template> =
    Comparator { a, b ->
        a.literals.zip(b.literals).firstOrNull { it.first != it.second }
            ?.let { if (it.first) 1 else -1 } ?: 0
    }

/**
 * Resolves the [ContractOperation] whose method is [method] and whose url template matches
 * [path], or `null` for an unregistered endpoint.
 *
 * When several templates match, the one with a literal segment at the first position where
 * they differ wins.
 */
public fun contractOperationOf(
    method: String,
    path: String,
): ContractOperation? {
    // A leading slash gives an empty first segment: "/a/b" splits into "", "a", "b".
    val segments = path.split('/')
    // With no match, maxWithOrNull yields null. Equally ranked matches keep the first one found,
    // in ContractOperation.entries order.
    return TEMPLATES
        .filter { it.operation.method == method && it.matches(segments) }
        .maxWithOrNull(BY_LITERALS_FIRST)
        ?.operation
}
