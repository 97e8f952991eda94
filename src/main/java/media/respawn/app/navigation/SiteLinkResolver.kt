package media.respawn.app.navigation

import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.net.ApiResult
import media.respawn.shared.resolve.PathResolver
import media.respawn.shared.resolve.ResolvedDestination

/**
 * Turns a site path into the [SiteLinkOutcome] of it. Every path is asked of the
 * resolver; redirects are followed up to [MAX_STEPS] times.
 */
class SiteLinkResolver(
    private val resolver: PathResolver,
    private val host: String,
) {

    /**
     * @throws IllegalStateException for a [SiteDestination] which has no screen of
     * its own.
     */
    suspend fun resolve(route: SiteLinkRoute): SiteLinkOutcome {
        var path = route.path
        var url = route.url
        var listing = route.listing

        // Every path asked about, so that a redirect back to one of them is a cycle.
        val visited = mutableSetOf<String>()

        while (true) {
            // This check runs before the add, so at most MAX_STEPS paths are asked. With 3, the
            // target of a third redirect is never asked and goes to the browser.
            if (visited.size >= MAX_STEPS) {
                return SiteLinkOutcome.Browser(url, "More than $MAX_STEPS redirects from ${route.path}")
            }
            // A path asked once before means the redirects loop; add returns false for it.
            if (!visited.add(path)) {
                return SiteLinkOutcome.Browser(url, "Redirect cycle of ${route.path} at $path")
            }

            // Every branch returns except a redirect to a path with no listing, whose continue
            // starts the next pass.
            return when (val result = resolver.resolve(path)) {
                is ApiResult.Success -> when (val destination = result.value) {
                    is ResolvedDestination.Article -> SiteLinkOutcome.Screen(
                        ArticleRoute(
                            ref = destination.ref,
                            source = route.source,
                        ),
                    )
                    is ResolvedDestination.Test -> SiteLinkOutcome.Screen(TestRoute(destination.ref))
                    is ResolvedDestination.Game -> SiteLinkOutcome.Screen(GameRoute(destination.ref))
                    is ResolvedDestination.Category -> SiteLinkOutcome.Screen(CategoryRoute(destination.ref))
                    is ResolvedDestination.Tag -> SiteLinkOutcome.Screen(TagRoute(destination.ref))
                    is ResolvedDestination.Profile -> SiteLinkOutcome.Screen(UserProfileRoute(destination.ref))

                    // Not a record; a known listing still has a screen, anything else
                    // goes to the browser.
                    is ResolvedDestination.Unknown -> listing?.let { SiteLinkOutcome.Screen(listingRoute(it)) }
                        ?: SiteLinkOutcome.Browser(url, "No screen for $path")

                    is ResolvedDestination.Redirect -> {
                        val next = "https://$host${destination.canonicalPath}"

                        // The canonical path is matched like an app link of the site.
                        when (val resolved = SiteLinks.resolveAppLink(next, host)) {
                            is SiteDestination.Resolvable -> {
                                // A redirect to a listing opens its catalog without asking the
                                // resolver again.
                                val redirectedListing = resolved.listing
                                if (redirectedListing != null) {
                                    SiteLinkOutcome.Screen(listingRoute(redirectedListing))
                                } else {
                                    // The new path is asked of the resolver again.
                                    path = resolved.path
                                    url = resolved.url
                                    // The first link's listing does not fit the new path, so an
                                    // unknown target goes to the browser.
                                    listing = null
                                    continue
                                }
                            }
                            // Opens the redirect target rather than the first link's address.
                            null, is SiteDestination.Page -> SiteLinkOutcome.Browser(
                                next,
                                "No screen for $path, redirected to $next",
                            )
                            else -> SiteLinkOutcome.Screen(
                                resolved.toRoute(route.source)
                                    ?: throw IllegalStateException("$resolved has no screen"),
                            )
                        }
                    }
                }

                is ApiResult.Failure -> SiteLinkOutcome.Browser(url, "Resolving $path failed: $result")
            }
        }
    }

    /**
     * The catalog opens filtered by the same facet it names.
     */
    private fun listingRoute(facet: GameFacetRef): DetailRoute =
        GameCatalogRoute(filter = GameFilter.of(facet), header = facet)

    private companion object {
        // Counts paths asked, the first one included, not only redirects.
        const val MAX_STEPS = 3
    }
}
