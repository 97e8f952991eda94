/*
 * Catalog sort order tied to its wire string; toString emits that string and fromValue maps it
 * back.
 */
package media.respawn.shared.api.models

/**
 * Порядок каталога тестов.
 */
public enum class TestCatalogSort(public val value: String) {
    NEW("new"),
    POPULAR("popular");

    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, TestCatalogSort> = values().associateBy { it.value }
        /**
         * The match is exact and case-sensitive, so "Popular" returns null.
         */
        public fun fromValue(value: String): TestCatalogSort? = mapping[value]
    }
}
