/*
 * Catalog sort keys, where toString gives each key's string value.
 */
package media.respawn.shared.api.models

enum class GameCatalogSort(
  val value: String,
) {
  POPULARITY("popularity"),
  RELEASE("release"),
  RATING("rating"),
  ;

  override fun toString() = value

  companion object {
    private val mapping = values().associateBy(GameCatalogSort::value)

    /**
     * Returns null for any string that isn't an exact, case-sensitive match.
     */
    fun fromValue(value: String) = mapping[value]
  }
}
