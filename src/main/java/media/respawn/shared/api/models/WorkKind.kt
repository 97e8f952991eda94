/*
 * Work item kinds with lowercase wire strings and a lookup back from them.
 */
package media.respawn.shared.api.models

public enum class WorkKind(public val `value`: String) {
    POST("post"),
    TEST("test"),
    ;

    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, WorkKind> = entries.associateBy(WorkKind::value)

        /**
         * Returns null for any string that matches no kind.
         */
        public fun fromValue(`value`: String): WorkKind? = mapping[value]
    }
}
