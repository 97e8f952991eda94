package media.respawn.app

import javax.imageio.ImageIO
import java.io.File
import java.awt.image.BufferedImage
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import android.net.Uri
import android.content.Intent
import android.app.Activity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import coil3.EventListener
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import host.AppMetricaKeyCheck
import host.PickedFiles
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.AfterClass
import org.junit.After
import org.junit.Before
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The profile jobs, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class ProfileJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The signed-in Profile tab shows the own name, username, address and photo. */
    @Test
    fun ownProfile() {
        val pictures = CopyOnWriteArrayList<Any>()
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(AppUnderTest.app()).eventListener(object : EventListener() {
            override fun onStart(request: ImageRequest) { pictures += request.data }
        }).build())
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        pictures.clear()
        compose.tab(R.string.tab_profile).performClick()
        compose.awaitText("@boris")
        compose.awaitText("Борис")
        compose.awaitText("boris@example.com")
        compose.awaitValue(what = "boris's photo") { pictures.firstOrNull { "m-av-boris" in it.toString() } }
    }

    /** Another user's profile, opened from an article's author: header, posts, then the tests tab. */
    @Test
    fun anotherUsersProfile() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tap(hasText("Обзор «Звёздной саги 2»", substring = true))
        compose.tap("Анна Редакторова")
        compose.awaitText("Главный редактор. Люблю RPG и стратегии.")
        compose.scrollTo("Почему стратегии снова в моде")
        compose.scrollTo(hasText(AppUnderTest.text(R.string.user_profile_tab_tests)))
        compose.tap(R.string.user_profile_tab_tests)
        compose.awaitText("Знаете ли вы «Звёздную сагу»?")
    }

    /** Edit the profile: a taken username is refused, a free one is offered with its address and saved. */
    @Test
    fun editProfileWithUsernameCheck() {
        AppUnderTest.signIn("gleb@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.profile_edit)
        val username = hasSetTextAction() and hasText(AppUnderTest.text(R.string.profile_field_username), substring = true)
        compose.awaitNode(username and hasText("gleb", substring = true))
        compose.onNode(username).performTextClearance()
        compose.onNode(username).performTextInput("anna")
        compose.awaitText("Имя «anna» уже занято")
        compose.onNode(username).performTextClearance()
        compose.onNode(username).performTextInput("gleb_plays")
        compose.awaitText("Адрес свободен: app.example/profile/gleb_plays")
        compose.tap(R.string.profile_edit_save)
        compose.awaitText("@gleb_plays")
        assertEquals("gleb_plays", AppUnderTest.state { users.getValue("u4").username })
    }


    /** The author pins their post on their own profile, reached from the post's author line. */
    @Test
    fun pinPostToProfile() {
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.scrollTo("Free Racer вышла")
        compose.tap(hasText("Free Racer вышла", substring = true))
        compose.tap("Борис")
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.profile_pin_post_menu).format("Free Racer вышла и уже бесплатна")))
        compose.tap(R.string.profile_pin_pin)
        compose.awaitText(AppUnderTest.text(R.string.profile_pin_pinned))
        assertNotNull(AppUnderTest.state { posts.getValue("j1k2l").profilePinnedAt })
    }

    /** Robolectric runs no manifest providers: WorkManager's start-up initializer is stood in for here. */
    @Before fun startWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(AppUnderTest.app())

    /** The session token's cache is process-wide: each test leaves signed out, as the next app start expects. */
    @After fun signOut() = AppUnderTest.signOut()

    /** The profile tab's test listens to the pictures asked for; the next test gets the app's own image loader. */
    @After fun forgetImageLoader() = SingletonImageLoader.reset()

    private fun openProfile() {
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_profile).performClick()
    }

    /** Pick a photo (the photo picker answers with a content URI), crop it, upload it. The crop decodes the photo: real graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun avatarPickCropUpload() {
        AppUnderTest.signIn("vera@example.com")
        val controller = AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.profile_edit)
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.profile_photo_change)))
        compose.tap(R.string.profile_photo_pick)
        val activity = shadowOf(controller.get())
        val pick = compose.awaitValue { activity.nextStartedActivityForResult }
        val photo = File(AppUnderTest.app().cacheDir, "photo.png").also {
            ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it)
        }
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        val uri = Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).path(photo.absolutePath).build()
        compose.runOnUiThread { activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        compose.tap(R.string.profile_crop_done)
        compose.awaitValue { AppUnderTest.state { users.getValue("u3").avatar } }
        compose.awaitValue { ShadowToast.getTextOfLatestToast()?.takeIf { it == AppUnderTest.text(R.string.profile_photo_uploaded) } }
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
