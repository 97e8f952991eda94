package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import media.respawn.app.ui.editor.post.NewBlock
import media.respawn.app.ui.editor.post.POST_TITLE_TAG
import media.respawn.app.ui.editor.post.TOOLBAR_ADD_TAG
import media.respawn.app.ui.editor.post.newBlockTag
import media.respawn.app.ui.editor.test.ADD_QUESTION_TAG
import media.respawn.app.ui.editor.test.ADD_RESULT_TAG
import media.respawn.app.ui.editor.post.blocks.VIDEO_LINK_FIELD_TAG
import media.respawn.app.ui.editor.post.blocks.VIDEO_LINK_SUBMIT_TAG
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.Post
import stubs.api.PostContent
import stubs.api.Presence
import stubs.api.State
import stubs.api.Version
import stubs.api.obj
import stubs.api.with
import java.util.concurrent.CompletableFuture
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.concurrent.TimeUnit
import java.util.UUID
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.work.WorkInfo
import androidx.work.WorkManager
import media.respawn.app.authoring.WorkManagerDraftWakeups
import kotlinx.coroutines.runBlocking
import media.respawn.shared.auth.AuthOutcome

/** The post editor's jobs, from the app's start, signed in as anna (an editor). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class EditorJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The works list shows the signed-in author's own draft. */
    @Test
    fun worksList() {
        start()
        AppUnderTest.state { posts.getValue("dr1").updatedAt = now().plusSeconds(86_400L + 60 * ++bumps) }
        openWorks()
        compose.awaitText(AppUnderTest.text(R.string.works_title))
        compose.awaitText("Черновик о гонках")
    }

    /** The new post's draft, saved as it is typed, reaches the site in anna's name while the app's DraftSyncWorker runs. */
    @Test
    fun autosaveReachesSite() {
        start()
        newPost()
        typeTitle("Пост для синхронизации")
        val work = awaitWork(WorkManagerDraftWakeups.KEEP_ALIVE_WORK)
        // Each busy turn appends a keep-alive work that waits for the ones before it; a phone's network lets them all run.
        val driver = WorkManagerTestInitHelper.getTestDriver(AppUnderTest.app())!!
        WorkManager.getInstance(AppUnderTest.app()).getWorkInfosForUniqueWork(WorkManagerDraftWakeups.KEEP_ALIVE_WORK).get()
            .forEach { driver.setAllConstraintsMet(it.id) }
        awaitWorkEnded(work)
        awaitState { posts.values.any { it.title == "Пост для синхронизации" && it.authorId == "u1" } }
    }

    /** A heading block added from the toolbar takes text. */
    @Test
    fun postEditorBlocks() {
        start()
        newPost()
        compose.tap(hasTestTag(TOOLBAR_ADD_TAG))
        compose.tap(hasTestTag(newBlockTag(NewBlock.HEADING2)))
        val textBlock = SemanticsMatcher("a text block") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("text-") == true }
        compose.type(textBlock, "Раздел первый", last = true)
        compose.awaitNode(textBlock and hasText("Раздел первый"))
    }

    /** A video embedded from its link reaches the site in the post's body. */
    @Test
    fun mediaVideoEmbed() {
        start()
        newPost()
        typeTitle("Пост с видео")
        compose.tap(hasTestTag(TOOLBAR_ADD_TAG))
        compose.tap(hasTestTag(newBlockTag(NewBlock.VIDEO)))
        compose.type(hasTestTag(VIDEO_LINK_FIELD_TAG), "https://youtu.be/dQw4w9WgXcQ")
        compose.tap(hasTestTag(VIDEO_LINK_SUBMIT_TAG))
        awaitState { posts.values.any { it.title == "Пост с видео" && "dQw4w9WgXcQ" in it.content.body.toString() } }
    }

    /** A ready draft gets its format in the publish settings and is published. */
    @Test
    fun publishSubmit() {
        start()
        openDraft("pb1", "Готовый черновик")
        tap(AppUnderTest.text(R.string.editor_post_next))
        compose.awaitText("Гайд")
        // The missing format's «Перейти» scrolls to its section on this screen.
        tap(AppUnderTest.text(R.string.publish_issue_go_field))
        press("Гайд")
        press(AppUnderTest.text(R.string.publish_submit_publish))
        awaitState { posts.getValue("pb1").status == "published" && "t-guide" in posts.getValue("pb1").tagIds }
    }

    /** A draft changed on the site meanwhile: the author keeps their own version. */
    @Test
    fun conflictKeepMine() {
        start()
        openDraft("cf1", "Спорный черновик")
        AppUnderTest.state {
            val p = posts.getValue("cf1")
            p.content = PostContent(p.content.fields.with("title" to "Правка с сайта"), p.content.body)
            p.revision++
        }
        compose.onNode(hasTestTag(POST_TITLE_TAG)).performTextReplacement("Моя правка")
        tap(AppUnderTest.text(R.string.editor_post_conflict_action))
        tap(AppUnderTest.text(R.string.editor_versions_mine))
        tap(AppUnderTest.text(R.string.editor_versions_keep_mine))
        awaitState { posts.getValue("cf1").title == "Моя правка" }
    }

    /** An older version from the history is restored into the draft. */
    @Test
    fun versionRestore() {
        start()
        openDraft("h1", "Черновик с историей")
        openMenu()
        tap(AppUnderTest.text(R.string.editor_post_versions))
        compose.awaitText("Старый заголовок")
        tap(AppUnderTest.text(R.string.editor_post_version_restore))
        compose.awaitText(AppUnderTest.text(R.string.editor_post_restore_title))
        tap(AppUnderTest.text(R.string.editor_post_version_restore))
        awaitState { posts.getValue("h1").title == "Старый заголовок" }
    }

    /** Another editor on the same draft is shown. */
    @Test
    fun editorPresence() {
        AppUnderTest.state { posts.getValue("pr1").presence["boris-phone"] = Presence("boris-phone", "u2", now(), now()) }
        start()
        openDraft("pr1", "Общий черновик")
        compose.awaitText("Борис тоже редактирует этот черновик")
    }

    /** Going back out of the editor takes this device off the draft's editors on the site. */
    @Test
    fun backLeavesPresence() {
        val controller = start()
        openDraft("lv1", "Оставленный черновик")
        awaitState { posts.getValue("lv1").presence.values.any { it.userId == "u1" } }
        compose.back(controller)
        awaitState { posts.getValue("lv1").presence.values.none { it.userId == "u1" } }
    }

    /** A quiz is written (about, a question with a correct answer, a result) and published. */
    @Test
    fun testEditorPublish() {
        start()
        openCreateSheet()
        tap(AppUnderTest.text(R.string.authoring_nav_create_test))
        tap(AppUnderTest.text(R.string.editor_test_type_quiz))
        typeIntoField(AppUnderTest.text(R.string.editor_test_title), "Тест о гонках")
        compose.tap(hasText("Новости"))
        tap("Вопросы (0)")
        compose.tap(hasTestTag(ADD_QUESTION_TAG))
        typeIntoField(AppUnderTest.text(R.string.editor_test_question_text), "Какая гонка вышла бесплатно?")
        press("Добавить вариант (0/12)")
        typeIntoField("Ответ 1", "Free Racer")
        press("Добавить вариант (1/12)")
        typeIntoField("Ответ 2", "Другая")
        compose.tap(hasContentDescription("Ответ 1 — правильный"))
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.editor_test_question_back)))
        tap("Результаты (0)")
        compose.tap(hasTestTag(ADD_RESULT_TAG))
        typeIntoField(AppUnderTest.text(R.string.editor_test_result_title), "Знаток")
        val more = hasContentDescription(AppUnderTest.text(R.string.editor_test_threshold_more))
        compose.tap(more)
        // The status settles while the quiz is written.
        compose.awaitText(AppUnderTest.app().getString(R.string.editor_status_saved_at, ""))
        tap(AppUnderTest.text(R.string.editor_test_tab_submit))
        compose.awaitText(AppUnderTest.text(R.string.editor_test_submit_publish))
        press(AppUnderTest.text(R.string.editor_test_submit_publish))
        compose.awaitText(AppUnderTest.text(R.string.editor_test_submitted_published))
        awaitState { tests.values.any { it.title == "Тест о гонках" && it.status == "published" } }
    }

    /** Deleting a draft from the editor's menu deletes it on the site. */
    @Test
    fun deletePost() {
        start()
        openDraft("dl1", "Удаляемый черновик")
        openMenu()
        tap(AppUnderTest.text(R.string.editor_post_delete_post))
        tap(AppUnderTest.text(R.string.editor_post_delete_confirm))
        awaitState { posts.getValue("dl1").deleted }
    }

    /** A post written on the phone, once saved to the site, is deleted from its menu. */
    @Test
    fun deleteNewPost() {
        start()
        newPost()
        typeTitle("Пост на удаление")
        awaitState { posts.values.any { it.title == "Пост на удаление" } }
        openMenu()
        tap(AppUnderTest.text(R.string.editor_post_delete_post))
        tap(AppUnderTest.text(R.string.editor_post_delete_confirm))
        awaitState { posts.values.any { it.title == "Пост на удаление" && it.deleted } }
    }

    /** A post written on the phone, once saved to the site, gets its category through «Перейти» and is published by anna. */
    @Test
    fun publishNewPost() {
        val controller = start()
        newPost()
        typeTitle("Пост к публикации")
        compose.type(tagStarting("text-"), "Текст поста")
        awaitState { posts.values.any { it.title == "Пост к публикации" && "Текст поста" in it.content.body.toString() } }
        tap(AppUnderTest.text(R.string.editor_post_next))
        compose.awaitText("Гайд")
        // Back in the editor, the same post is open again (not another new one), and on to the publish screen.
        compose.back(controller)
        compose.awaitNode(hasTestTag(POST_TITLE_TAG) and hasText("Пост к публикации"))
        tap(AppUnderTest.text(R.string.editor_post_next))
        compose.awaitText("Гайд")
        compose.tap(AppUnderTest.text(R.string.publish_issue_go_field))
        press("Новости")
        press("Гайд")
        press(AppUnderTest.text(R.string.publish_submit_publish))
        awaitState { posts.values.any { it.title == "Пост к публикации" && it.status == "published" } }
    }

    /** Signs anna in and starts the app, with a WorkManager (Robolectric runs no startup provider). */
    private fun start(): ActivityController<MainActivity> {
        signIn()
        WorkManagerTestInitHelper.initializeTestWorkManager(AppUnderTest.app(), Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        return AppUnderTest.launch()
    }

    private fun signIn(email: String = "anna@example.com") = AppUnderTest.signIn(email)

    private fun openWorks() {
        openCreateSheet()
        compose.tap(R.string.authoring_nav_all_works)
    }

    private fun openCreateSheet() = compose.tap(hasContentDescription(AppUnderTest.text(R.string.action_create)))

    /** Opens the seeded draft [id] from the works list (moved to its top first). */
    private fun openDraft(id: String, title: String) {
        AppUnderTest.state { posts.getValue(id).updatedAt = now().plusSeconds(86_400L + 60 * ++bumps) }
        openWorks()
        compose.tap(title)
        compose.awaitNode(hasTestTag(POST_TITLE_TAG) and hasText(title))
    }

    /** Taps the last node showing [text] (a dialog's button is after the screen's). */
    private fun tap(text: String) = compose.tap(text, last = true)

    private fun press(text: String) = tap(text)

    private fun typeIntoField(label: String, value: String) = compose.type(label, value)

    private fun openMenu() = compose.tap(hasContentDescription(AppUnderTest.text(R.string.editor_post_menu)))

    private fun newPost() {
        openCreateSheet()
        compose.awaitText(AppUnderTest.text(R.string.authoring_nav_create_post_hint))
        compose.tap(R.string.authoring_nav_create_post)
    }

    private fun typeTitle(value: String) = compose.type(hasTestTag(POST_TITLE_TAG), value)

    private fun awaitState(timeoutMillis: Long = 30_000, check: State.() -> Boolean) {
        compose.awaitState(timeoutMillis, check)
    }

    companion object {
        private var bumps = 0

        fun State.draftPost(id: String, title: String) {
            val body = obj("schemaVersion" to 1, "blocks" to listOf(obj("type" to "paragraph", "content" to listOf(obj("type" to "text", "text" to "Текст черновика", "marks" to emptyList<Any>())))))
            val fields = obj(
                "title" to title, "kicker" to null, "coverMediaId" to null, "categoryId" to "cat-news", "tagIds" to emptyList<String>(), "gameIds" to emptyList<String>(),
                "seoTitle" to null, "seoDescription" to null, "seoKeywords" to null, "sourceUrl" to null,
            )
            posts[id] = Post(id, "", "u1", now(), PostContent(fields, body))
        }

        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            draftPost("dr1", "Черновик о гонках")
            draftPost("dl1", "Удаляемый черновик")
            draftPost("cf1", "Спорный черновик")
            draftPost("pb1", "Готовый черновик")
            draftPost("pr1", "Общий черновик")
            draftPost("h1", "Черновик с историей")
            draftPost("lv1", "Оставленный черновик")
            val old = posts.getValue("h1").content
            posts.getValue("h1").versions += Version(newId("v"), now().minusSeconds(86_400), "u1", PostContent(old.fields.with("title" to "Старый заголовок"), old.body))
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }

    /** Waits, moving the main looper on, until the app has enqueued the unique work [name]; gives its latest request's id. */
    private fun awaitWork(name: String): UUID {
        repeat(150) {
            compose.waitForIdle()
            WorkManager.getInstance(AppUnderTest.app()).getWorkInfosForUniqueWork(name).get().lastOrNull()?.let { return it.id }
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        throw AssertionError("the app enqueued no work $name")
    }

    /** Waits, moving the main looper on, until the work [id] has run and succeeded. */
    private fun awaitWorkEnded(id: UUID) {
        var info: WorkInfo? = null
        for (round in 1..150) {
            compose.waitForIdle()
            info = WorkManager.getInstance(AppUnderTest.app()).getWorkInfoById(id).get()
            if (info?.state?.isFinished == true) break
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        assertTrue("the work $id ended ${info?.state}", info?.state == WorkInfo.State.SUCCEEDED)
    }

    /** An image picked on the phone is uploaded to the site and its block, with the uploaded file, reaches the post's body. */
    @Test
    fun mediaImageUpload() {
        val picked = Uri.parse("content://${Picked.AUTHORITY}/cover.png")
        Robolectric.setupContentProvider(PickedImage::class.java, Picked.AUTHORITY)
        shadowOf(AppUnderTest.app().contentResolver).registerInputStreamSupplier(picked) { Picked.PNG.inputStream() }
        start()
        newPost()
        typeTitle("Пост с картинкой")
        addBlock(NewBlock.IMAGE)
        compose.awaitNode(tagStarting("image-pick-"))
        compose.onNode(tagStarting("image-pick-")).performScrollTo().performClick()
        compose.waitForIdle()
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val request = checkNotNull(shadowOf(activity).peekNextStartedActivityForResult()) { "the photo picker did not open" }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        awaitState {
            posts.values.any { p -> p.title == "Пост с картинкой" && media.values.any { it.bytes?.contentEquals(Picked.PNG) == true && it.id in p.content.body.toString() } }
        }
    }

    /** A post found through the app's own search goes into a post-links block and reaches the post's body. */
    @Test
    fun mediaPostLink() {
        start()
        newPost()
        typeTitle("Пост со ссылкой")
        addBlock(NewBlock.POST_LINKS)
        compose.awaitNode(tagStarting("post-links-add-"))
        compose.onNode(tagStarting("post-links-add-")).performScrollTo().performClick()
        compose.awaitNode(hasTestTag("post-search"))
        compose.onNodeWithTag("post-search").performTextInput("Звёздной саги")
        // The search waits out its typing debounce on the composition's clock, which the test drives.
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(1_000)
        press("Обзор «Звёздной саги 2»: возвращение, которого ждали")
        press(AppUnderTest.app().getString(R.string.editor_blocks_post_links_done, 1))
        awaitState { posts.values.any { it.title == "Пост со ссылкой" && "a1b2c-zvezdnaya-saga-2-obzor" in it.content.body.toString() } }
    }

    /** The site fails the first create: the app arms its back-off wake-up, whose DraftSyncWorker runs, and the retried create lands once. */
    @Test
    fun autosaveRetriesAfterFailure() {
        AppUnderTest.state { faults.failNext("POST", "editor/posts", 503, "UNAVAILABLE") }
        start()
        newPost()
        typeTitle("Пост после сбоя")
        val wake = awaitWork(WorkManagerDraftWakeups.WAKE_WORK)
        // Armed for a later wake-up (at most the first pause after a failure, 15 s; less as time passes on a busy machine).
        val delay = WorkManager.getInstance(AppUnderTest.app()).getWorkInfoById(wake).get()!!.initialDelayMillis
        assertTrue("wake-up in $delay ms", delay in 1L..15_000L)
        WorkManagerTestInitHelper.getTestDriver(AppUnderTest.app())!!.run {
            setInitialDelayMet(wake)
            setAllConstraintsMet(wake)
        }
        awaitWorkEnded(wake)
        awaitState { posts.values.count { it.title == "Пост после сбоя" } == 1 }
    }

    private fun addBlock(block: NewBlock) {
        compose.awaitNode(hasTestTag(TOOLBAR_ADD_TAG))
        compose.onNodeWithTag(TOOLBAR_ADD_TAG).performClick()
        compose.awaitNode(hasTestTag(newBlockTag(block)))
        compose.onNodeWithTag(newBlockTag(block)).performScrollTo().performClick()
    }

    private fun tagStarting(prefix: String) =
        SemanticsMatcher("a tag starting $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true }

    /** The phone's picked file: a content URI whose provider tells its type and size, as the photo picker's does. */
    class PickedImage : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(Picked.PNG.size.toLong())) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}

/** The picked file of the image upload test: a 1x1 PNG behind a content URI of this authority. */
private object Picked {
    const val AUTHORITY = "media.respawn.test.picked"
    val PNG: ByteArray = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
}
