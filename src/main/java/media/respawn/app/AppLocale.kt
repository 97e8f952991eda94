package media.respawn.app

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList

import java.util.Locale

/** The interface language of the app, forced at runtime, independent of the system locale. */
val AppLocale: Locale = Locale.forLanguageTag("ru")

/** A context that uses [AppLocale], whatever the system locale is; it also becomes the default locale. */
fun Context.withAppLocale(): Context {
    val locale = AppLocale
    // Also sets the JVM default, so locale-dependent formatting done outside this context uses the
    // app language too.
    Locale.setDefault(locale)
    val configuration = Configuration()
    configuration.setLocales(LocaleList(locale))
    // Contexts made for the same configuration share one set of resources, whose configuration may
    // have been reset to the system's since (the application's is, before its onCreate): the locale
    // is set on them again.
    return createConfigurationContext(configuration).apply {
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
