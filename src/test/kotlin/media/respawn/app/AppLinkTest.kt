package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A post link handed over from outside opens the article in the app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class AppLinkTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun postLinkFromOutsideOpensTheArticle() {
        AppUnderTest.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/articles/g7h8i-gayd-po-zvezdnoy-sage")))
        compose.awaitText("Гайд: как собрать лучшую команду")
        // A line of the article's body, which no feed card shows, further down.
        compose.onNodeWithTag("article").performScrollToNode(hasText("Команда решает всё", substring = true))
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
