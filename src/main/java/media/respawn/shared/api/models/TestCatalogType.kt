/*
 * Catalog test type tied to its wire string, converted both ways through toString and a lookup
 * map.
 */
package media.respawn.shared.api.models

/**
 * Тип теста в каталоге.
 */
public enum class TestCatalogType(public val value: String) {
    QUIZ("quiz"),
    PERSONALITY("personality");

    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, TestCatalogType> = values().associateBy { it.value }
        /**
         * Unknown or differently cased input, such as "QUIZ", gives null.
         */
        public fun fromValue(value: String): TestCatalogType? = mapping[value]
    }
}
