package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import host.AppMetricaKeyCheck
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Bookmarks and offline reading from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class OfflineJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun freshProcess() = AppUnderTest.forgetCachedSession()
    @After fun endProcess() = AppUnderTest.dropSession()

    /**
     * A bookmarked article syncs to the site, shows among the saved articles, reads without network, and is removed;
     * when the network returns, the removal reaches the site and the saved articles synchronize.
     */
    @Test
    fun bookmarkedArticleReadsOfflineAndIsRemoved() {
        AppUnderTest.signIn("boris@example.com")
        val controller = AppUnderTest.launch()
        val title = "Обзор «Звёздной саги 2»"
        compose.tapText(title)
        compose.tapDescription(AppUnderTest.text(R.string.action_bookmark))
        compose.awaitState { users.getValue("u2").bookmarks["a1b2c"]?.deleted == false }
        compose.back(controller)
        compose.tab(R.string.tab_profile).performClick()
        compose.tapText(AppUnderTest.text(R.string.offline_title))
        compose.awaitText(title)

        // No network from here on: the saved copy is read from the device.
        AppUnderTest.stop()
        AppUnderTest.disconnect()
        compose.tapText(title)
        compose.scrollTo("продолжение с")
        compose.back(controller)
        val removeLabel = AppUnderTest.app().getString(R.string.bookmark_remove, "Обзор «Звёздной саги 2»: возвращение, которого ждали")
        compose.tapDescription(removeLabel)
        // Removed on the device at once; the change waits for the network, and the copy stays among the recently read.
        compose.awaitText(AppUnderTest.text(R.string.snackbar_unbookmarked))
        compose.awaitText(AppUnderTest.app().resources.getQuantityString(R.plurals.bookmarks_pending, 1, 1))
        compose.awaitGone(hasContentDescription(removeLabel))

        // The network returns: the change is sent, and the synchronization that failed offline runs again.
        AppUnderTest.restart()
        AppUnderTest.connect()
        compose.awaitState { users.getValue("u2").bookmarks["a1b2c"]?.deleted == true }
        compose.awaitGone(hasText(AppUnderTest.text(R.string.bookmarks_sync_offline)))
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}


