/*
 * Renders a post's title and kicker as two hint-labelled text fields that keep their text to a
 * single paragraph. PostTitleField holds no text of its own: each edit builds a copy of the
 * current PostFieldValues with one field changed and passes it to onChange. PlainField links that
 * outside string to a TextFieldState in both directions. A new value is written into the state
 * only when it differs from the text, and state text is reported only when it differs from the
 * latest value, so neither path echoes the other.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.foundation.text.input.then
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.PostFieldValues

/**
 * Default limit for PlainField. The maxLength transformation rejects any edit that would push the
 * text past this many characters.
 */
private const val FIELD_MAX_LENGTH: Int = 300

const val POST_TITLE_TAG: String = "post-title"
const val POST_KICKER_TAG: String = "post-kicker"

// Replaces every line break with a space so the field stays a single paragraph.
private val SingleParagraph: InputTransformation = InputTransformation {
    val text = asCharSequence()
    // Each match swaps one character for one space, so the length never changes. Walking from the
    // end would keep earlier indices valid either way. For example, "a\r\nb" becomes "a  b", with
    // two spaces, because the carriage return and the line feed are each replaced.
    for (i in text.length - 1 downTo 0) {
        if (text[i] == '\n' || text[i] == '\r') {
            replace(i, i + 1, " ")
        }
    }
}

@Composable
internal fun PostTitleField(
    fields: PostFieldValues,
    onChange: (PostFieldValues) -> Unit,
    readOnly: Boolean,
    modifier: Modifier = Modifier,
) {
    // The edit lambdas read the newest fields through this holder rather than the copy captured at
    // composition. An edit to the title therefore cannot wipe out a kicker change that was
    // reported just before it.
    val latestValues = rememberUpdatedState(fields)
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PlainField(
            value = fields.title,
            onValueChange = { newTitle ->
                onChange(latestValues.value.copy(title = newTitle))
            },
            hint = stringResource(R.string.editor_post_title_hint),
            style = MaterialTheme.typography.headlineMedium.merge(
                TextStyle(color = colors.textPrimary),
            ),
            readOnly = readOnly,
            capitalization = KeyboardCapitalization.Sentences,
            modifier = Modifier.testTag(POST_TITLE_TAG),
        )
        // The kicker is nullable. It is shown as an empty string when absent, and it is set back
        // to null once it is cleared, so an empty kicker is never stored as "".
        PlainField(
            value = fields.kicker.orEmpty(),
            onValueChange = { newKicker ->
                val next = newKicker.ifEmpty { null }
                onChange(latestValues.value.copy(kicker = next))
            },
            hint = stringResource(R.string.editor_post_kicker_hint),
            style = MaterialTheme.typography.titleMedium.merge(
                TextStyle(color = colors.textSecondary),
            ),
            readOnly = readOnly,
            capitalization = KeyboardCapitalization.Sentences,
            modifier = Modifier
                .padding(top = RespawnSpacing.s2)
                .testTag(POST_KICKER_TAG),
        )
    }
}

@Composable
fun PlainField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    style: TextStyle,
    readOnly: Boolean,
    modifier: Modifier = Modifier,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    maxLength: Int = FIELD_MAX_LENGTH,
) {
    // The state is created once from the first value. Later changes to value reach it only through
    // the effect below.
    val state = remember { TextFieldState(value) }
    val latestValue = rememberUpdatedState(value)
    val latestChange = rememberUpdatedState(onValueChange)

    // This runs whenever the parent supplies a new value. It overwrites the text and puts the
    // cursor at the end, but only on a real mismatch, so an edit the parent simply echoes back
    // does not move the cursor.
    LaunchedEffect(value) {
        if (state.text.toString() != value) {
            state.setTextAndPlaceCursorAtEnd(value)
        }
    }
    // This collector is started once for the state and emits each distinct text. It compares
    // against the newest value, so text that was just copied in from the parent is not reported
    // back as an edit.
    LaunchedEffect(state) {
        snapshotFlow { state.text.toString() }.collect { newText ->
            if (newText != latestValue.value) {
                latestChange.value(newText)
            }
        }
    }

    val colors = RespawnTheme.colors
    BasicTextField(
        state = state,
        readOnly = readOnly,
        inputTransformation = remember(maxLength) {
            // Line breaks are swapped for spaces before the length check. A pasted "a\nb" is
            // counted as "a b".
            SingleParagraph
                .then(InputTransformation.maxLength(maxLength))
        },
        textStyle = style,
        keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            imeAction = ImeAction.Next,
        ),
        lineLimits = TextFieldLineLimits.MultiLine(),
        cursorBrush = SolidColor(colors.primary),
        decorator = { inner ->
            Box {
                // The hint is drawn in the same Box, under the inner text field, only while the
                // text is empty.
                if (state.text.isEmpty()) {
                    Text(hint, style = style.merge(TextStyle(color = colors.textMuted)))
                }
                inner()
            }
        },
        modifier = modifier.fillMaxWidth().semantics { contentDescription = hint },
    )
}
