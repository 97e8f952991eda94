package media.respawn.app.navigation

/**
 * What a link handed to the app by the OS turned out to be.
 *
 *  - [Content] / [Screen] open something, and that is what [openIn] does; each case opens
 *    itself.
 *  - [OAuthCallback] carries the fragment of an OAuth callback; it opens nothing.
 *  - [Broken] acknowledges the link and says what was wrong with it.
 *
 * No variant carries an arbitrary URL, so nothing here can open one.
 */
sealed interface AppLink {

    /** A link the app recognised but cannot use; [defect] says why. Opens nothing. */
    data class Broken(val path: String, val defect: LinkDefect) : AppLink

    /** A mail-action link: `/verify-email#token=…`, `/reset-password#token=…`. */
    data class Screen(val route: DetailRoute) : Opening {
        /**
         * Carries no tab, so the route goes through navigate rather than openFromLink.
         */
        override fun openIn(navigator: AppNavigator) = navigator.navigate(route)
    }

    /** A link naming content on the site, opened in [tab]. */
    data class Content(
        val tab: TopLevelTab,
        val route: DetailRoute,
        /** The page the content belongs to, opened beneath [route] when there is one. */
        val under: DetailRoute? = null,
    ) : Opening {
        /**
         * Passes [under] through unchanged, null included.
         */
        override fun openIn(navigator: AppNavigator) = navigator.openFromLink(tab, route, under)
    }

    /** `/app/auth/callback` or `/app/auth/continue`, with the fragment that came with it. */
    // The fragment carries credentials, so it is kept out of toString.
    class OAuthCallback(val fragment: String?) : AppLink {
        /**
         * Not a data class, so no generated toString can print the fragment.
         */
        override fun toString(): String = "OAuthCallback(fragment=<redacted>)"
    }

    /** A link the app can open. */
    sealed interface Opening : AppLink {
        /**
         * Each case opens itself, so callers act on a link without branching on its kind.
         */
        fun openIn(navigator: AppNavigator)
    }
}
