/*
 * Post-card include options, each holding the string it stands for, which toString returns.
 */
package media.respawn.shared.api.models

public enum class PostCardInclude(public val `value`: String) {
  PREVIEW("preview");

  override fun toString(): String = value

  public companion object {
    private val mapping: Map<String, PostCardInclude> = values().associateBy(PostCardInclude::value)

    /**
     * Exact, case-sensitive lookup of that string, so "PREVIEW" or any unknown value gives null.
     */
    public fun fromValue(`value`: String): PostCardInclude? = mapping[value]
  }
}
