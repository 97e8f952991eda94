/*
 * Feed views whose toString gives their string, which fromValue maps back.
 */
package media.respawn.shared.api.models

enum class FeedView(
  val value: String) {
  POPULAR("popular"),
  NEW("new");

  override fun toString() = value

  companion object {
    private val mapping = FeedView.entries.associateBy { it.value }
    /**
     * Unknown or differently cased strings give null.
     */
    fun fromValue(value: String) = mapping[value]
  }
}
