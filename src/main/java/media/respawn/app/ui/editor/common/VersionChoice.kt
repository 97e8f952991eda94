package media.respawn.app.ui.editor.common

/**
 * A choice between your version [mine] and the site's version [site], if any, with the
 * [differences] between them. [canKeepMine] tells whether yours may be kept.
 */
public data class VersionChoice(
  public val canKeepMine: Boolean,
  public val mine: VersionDigest,
  public val site: VersionDigest?,
  public val differences: List<VersionPart>,
) {
  /** The side you could confirm right now, or null when there's nothing to agree to. */
  public fun confirmable(selected: VersionSide?): VersionSide? =
    if (site == null) null else if (!canKeepMine) VersionSide.Site else selected
}
