/*
 * Holds sign-in button composable lambdas as fields of one singleton object, so each is built once
 * and the same instance is reused; one draws the Yandex mark in bold white, the other shows a
 * full-width and a medium button for preview.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import media.respawn.app.R

/**
 * The vals are set on first access to the object and never reassigned.
 */
internal object `ComposableSingletons$SignInButtonKt` {
  // Brand mark drawn inside the Yandex sign-in button.
  internal val `lambda$-1619953516`: @Composable () -> Unit = {
    MarkText(mark = stringResource(R.string.sign_in_yandex_mark), color = BrandMarkWhite, size = 14.5.dp, weight =
        FontWeight.W700)
  }

  // Preview content: a full-width button and a medium one.
  internal val `lambda$2129145937`: @Composable ColumnScope.() -> Unit = {
    SignInButton(provider = SignInProvider.YandexId, text = stringResource(R.string.sign_in_yandex),
        onClick = {}, modifier = Modifier.fillMaxWidth())
    SignInButton(provider = SignInProvider.YandexId, text = stringResource(R.string.sign_in_yandex_short), onClick
        = {}, size = ButtonSize.Medium)
  }
}
