// The start command's host (not the app): starts the API stand-in on 443 with TLS, then the app under
// Robolectric as a phone would (RespawnApplication, then MainActivity), prints the text on screen, saves
// screenshots to target/screens/ and follows an optional file of user steps. See README.md, "Start".
package host

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import media.respawn.app.AppUnderTest
import media.respawn.app.awaitValue
import media.respawn.app.scrollTo
import media.respawn.app.tap
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.rustore.PushStandIn
import java.io.File
import java.lang.reflect.Method
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/** `host.StartKt [steps-file]`: runs [StartRun] once, against a fresh stand-in. */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { System.setProperty(STEPS, it) }
    val result = JUnitCore().run(StartRun::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val STEPS = "host.steps"
private const val MAIN_ACTIVITY = "media.respawn.app.MainActivity"

/**
 * One run of the app. Steps, one a line (`#` starts a comment):
 * `tap <text>`, `type <field text>=<value>`, `pick <file>`, `back`, `link <url>`, `push <key>=<value>&...`,
 * `wait <text>`, `shot <name>`, `wifi off`, `wifi on`.
 */
@RunWith(PhoneRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class StartRun {
    @get:Rule val compose: ComposeTestRule = createEmptyComposeRule()

    @Test
    fun run() {
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(MAIN_ACTIVITY) as Class<ComponentActivity>
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Robolectric's default network has no internet: the phone's Wi-Fi gets it, and the app's callbacks hear of it.
        AppUnderTest.connect()
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        val controller = Robolectric.buildActivity(activity, launch).setup()
        show("start")
        shot("start")
        val steps = System.getProperty(STEPS)?.let(::File)
        for (line in steps?.readLines().orEmpty().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val toasts = ShadowToast.shownToastCount()
            step(line, controller, steps!!.parentFile)
            show(line)
            // A toast is on screen too (the latest one, over the screen).
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private fun step(line: String, controller: ActivityController<ComponentActivity>, dir: File) {
        val verb = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        when (verb) {
            "tap" -> tap(rest)
            "type" -> hasSetTextAction().and(hasText(rest.substringBefore('='), substring = true)).let { field ->
                // Brought into view, then its text set, as selecting all and typing would.
                compose.scrollTo(field)
                compose.onAllNodes(field).onFirst().performTextReplacement(rest.substringAfter('='))
            }
            "pick" -> pick(dir.resolve(rest), controller)
            "back" -> controller.get().onBackPressedDispatcher.onBackPressed()
            "link" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
            "push" -> PushStandIn.deliverMessage(
                ApplicationProvider.getApplicationContext(),
                rest.split('&').associate { it.substringBefore('=') to it.substringAfter('=') },
            )
            "wait" -> await(rest)
            "shot" -> shot(rest)
            "wifi" -> wifi(mapOf("on" to true, "off" to false)[rest] ?: error("Unknown step: $line"))
            else -> error("Unknown step: $line")
        }
    }

    /**
     * Taps the node whose text or content description is [text] (else contains it): among several, a clickable one in
     * the topmost window (a dialog over the screen), and with ` #n` after the text the n-th of those, counted as the
     * screen's text lists them. It is scrolled into view first (a lazy list's row scrolled to), unless it is shown in
     * a window over the screen (a dialog, a popup menu), where a person taps it as it is: scrolling the list behind
     * would close a popup menu over it. `(text)`, as the screen's text shows a content description, matches content
     * descriptions only.
     */
    private fun tap(step: String) {
        val index = Regex("(.+) #(\\d+)").matchEntire(step)
        val text = index?.groupValues?.get(1) ?: step
        val description = text.removeSurrounding("(", ")").takeIf { it != text }
        fun match(substring: Boolean) = if (description != null) hasContentDescription(description, substring) else
            hasText(text, substring) or hasContentDescription(text, substring)
        val matcher = match(false).takeIf { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() } ?: match(true)
        val roots = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.root }
        val over = roots.size > 1 && compose.onAllNodes(matcher).fetchSemanticsNodes().any { it.root == roots.last() }
        if (!over) compose.scrollTo(matcher)
        val nodes = compose.onAllNodes(matcher).fetchSemanticsNodes()
        val clickable = nodes.filter { SemanticsActions.OnClick in it.config }.ifEmpty { nodes }
        val top = clickable.maxBy { roots.indexOf(it.root) }.root
        val inTop = matcher and SemanticsMatcher("in the topmost window") { it.root == top }
        if (index == null) return compose.tap(inTop)
        val n = index.groupValues[2].toInt()
        val node = clickable.filter { it.root == top }.getOrNull(n - 1) ?: error("No ${matcher.description} #$n in the topmost window")
        compose.tap(inTop and SemanticsMatcher("#$n") { it.id == node.id })
    }

    /** Answers the picker the app has opened (the photo picker) with [file], through the picker's content URI. */
    private fun pick(file: File, controller: ActivityController<ComponentActivity>) {
        check(file.isFile) { "No file $file" }
        val activity = shadowOf(controller.get())
        val picker = compose.awaitValue(what = "a picker") { activity.nextStartedActivityForResult }
        val uri = Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).path(file.absolutePath).build()
        compose.runOnUiThread { activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    /**
     * Lets the app settle (its calls to the stand-in run on other threads): the text must stay the
     * same for 2 s, 30 s at most. Then prints the text on screen.
     */
    private fun show(after: String) {
        var last: List<String>? = null
        var same = 0
        for (attempt in 1..150) {
            compose.waitForIdle()
            val now = text()
            same = if (now == last) same + 1 else 0
            if (same == 10) break
            last = now
            pause()
        }
        println("--- screen after: $after")
        last.orEmpty().forEach(::println)
    }

    /** Waits up to 30 s for [text] to show, letting the main looper run meanwhile (waitUntil alone does not). */
    private fun await(text: String) {
        repeat(150) {
            compose.waitForIdle()
            if (text().any { text in it }) return
            pause()
        }
        error("\"$text\" did not show in 30 s")
    }

    /**
     * Wi-Fi off: the site can't be reached (the stand-in stops serving, its state kept) and the app's network callbacks
     * hear the network is lost; on: the stand-in serves again and the network has internet, as Android tells it.
     */
    private fun wifi(on: Boolean) {
        if (on) {
            // On the address and port it served on before.
            AppUnderTest.restart()
            AppUnderTest.connect()
        } else {
            AppUnderTest.stop()
            AppUnderTest.disconnect()
        }
    }

    /** 200 ms of real time, with the app's and the screen's clocks moved on as far: delayed work and effects run. */
    private fun pause() {
        Thread.sleep(200)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        compose.mainClock.advanceTimeBy(200)
    }

    /** Text, editable text and content descriptions of every window, in semantics order. */
    private fun text(): List<String> =
        compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { lines(it, 0) }

    private fun lines(node: SemanticsNode, depth: Int): List<String> {
        val config = node.config
        val own = listOfNotNull(
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        ).filter { it.isNotBlank() }.map { "  ".repeat(depth) + it }
        return own + node.children.flatMap { lines(it, if (own.isEmpty()) depth else depth + 1) }
    }

    private fun shot(name: String) {
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        val image = compose.onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap()
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- screenshot: ${file.path}")
    }

    companion object {
        /** Runs in Robolectric's sandbox before the Application is created, as the tests' stand-ins do. */
        @BeforeClass
        @JvmStatic
        fun standIns() {
            // The keystore stand-in and the API stand-in on the address that the hosts file gives the app's host
            // (loopback), as the app-start tests have them.
            AppUnderTest.serve()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppUnderTest.stop()
    }
}

/**
 * Robolectric's runner, here with its switch (off by default) that installs the package's content providers before
 * Application.onCreate, as the system does: androidx.startup's provider starts WorkManager, as on a phone.
 */
class PhoneRunner(test: Class<*>) : RobolectricTestRunner(test) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** The picker's side of a picked file (`pick`): its content URI tells the file's type and size and opens it. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.path)
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { File(uri.path!!).let { addRow(arrayOf<Any>(it.name, it.length())) } }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "host.picked"
    }
}
