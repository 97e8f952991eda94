package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.TextObfuscationMode
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedSecureTextField
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldLabelPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Respawn's outlined text field. The field's name stands above the outline as a [FieldLabel] (no
 * floating label), the field text uses the body-large style, and a 12sp supporting line below shows
 * helper text, or an error message in [RespawnColors.danger] with a small alert glyph. The supplied
 * [counterText] sits at the trailing edge of that supporting line next to optional helper or error
 * copy; `null` hides it.
 *
 * [contentType] is set in the field's semantics for autofill. Keyboard options, IME action handling and
 * input transformation pass through to [OutlinedTextField] unchanged — this is a visual wrapper, not a
 * new field engine. [trailingIcon] optionally fills the field's trailing icon slot.
 *
 * Colors come from [RespawnTheme]: [RespawnColors.card] fill and [RespawnColors.outline] border at rest,
 * a [RespawnColors.primary] border while focused, a [RespawnColors.danger] border in error,
 * [RespawnColors.subtle] fill and [RespawnColors.dividerStrong] border when disabled,
 * [RespawnColors.textPrimary] field text, [RespawnColors.textSecondary] label and
 * [RespawnColors.textMuted] placeholder text.
 */
@Composable
fun RespawnTextField(
    state: TextFieldState,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    helperText: String? = null,
    errorText: String? = null,
    counterText: String? = null,
    enabled: Boolean = true,
    lineLimits: TextFieldLineLimits = TextFieldLineLimits.SingleLine,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onKeyboardAction: KeyboardActionHandler? = null,
    inputTransformation: InputTransformation? = null,
    contentType: ContentType? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Any non-null errorText puts the field in error, even a blank one. It also replaces
    // helperText on the supporting line, so helper copy is hidden while an error shows.
    val isError = errorText != null
    val supportingText = errorText ?: helperText
    OutlinedTextField(
        state = state,
        modifier = fieldSemantics(modifier, enabled, errorText, contentType),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyLarge,
        labelPosition = TextFieldLabelPosition.Above(),
        label = { FieldLabel(label) },
        placeholder = placeholder?.let { { Text(text = it, style = MaterialTheme.typography.bodyLarge) } },
        trailingIcon = trailingIcon,
        supportingText = supportingLine(supportingText, isError, counterText),
        isError = isError,
        inputTransformation = inputTransformation,
        keyboardOptions = keyboardOptions,
        onKeyboardAction = onKeyboardAction,
        lineLimits = lineLimits,
        shape = MaterialTheme.shapes.medium,
        colors = respawnTextFieldColors(),
    )
}

/**
 * Respawn's password field. Masking uses Material's secure text field, revealed via a trailing eye
 * toggle; the toggle's visibility is local UI state, starts from [initiallyVisible] and never enters
 * [state]. The glyph shows an eye while the text is hidden and an eye-off while it is revealed, and the
 * toggle's accessibility label flips to match. The field is typed [ContentType.Password], or
 * [ContentType.NewPassword] when [newPassword] is set so autofill can offer to generate and save one.
 *
 * While the text is hidden, the field's editable text semantics are replaced with bullets so screen
 * readers do not read the secret aloud. The keyboard is a password keyboard with autocorrect off and
 * the given [imeAction].
 */
@Composable
fun RespawnPasswordField(
    state: TextFieldState,
    label: String,
    modifier: Modifier = Modifier,
    helperText: String? = null,
    errorText: String? = null,
    enabled: Boolean = true,
    newPassword: Boolean = false,
    initiallyVisible: Boolean = false,
    imeAction: ImeAction = ImeAction.Done,
    onKeyboardAction: KeyboardActionHandler? = null,
) {
    // The error and helper precedence matches RespawnTextField. This field never passes a counter.
    val isError = errorText != null
    val supportingText = errorText ?: helperText
    // rememberSaveable keeps the reveal state across configuration changes and saved-state
    // restoration. initiallyVisible is read only when the state is first created, so later changes
    // to that argument are ignored.
    var visible by rememberSaveable { mutableStateOf(initiallyVisible) }
    OutlinedSecureTextField(
        state = state,
        modifier = maskedForAccessibility(
            modifier = fieldSemantics(
                modifier = modifier,
                enabled = enabled,
                errorText = errorText,
                contentType = if (newPassword) ContentType.NewPassword else ContentType.Password,
            ),
            state = state,
            masked = !visible,
        ),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyLarge,
        labelPosition = TextFieldLabelPosition.Above(),
        label = { FieldLabel(label) },
        trailingIcon = {
            val eye = if (visible) RespawnIcons.eyeOff else RespawnIcons.eye
            val eyeDescription = stringResource(
                if (visible) R.string.field_password_hide else R.string.field_password_show,
            )
            RespawnIconButton(
                icon = eye,
                contentDescription = eyeDescription,
                onClick = { visible = !visible },
                enabled = enabled,
            )
        },
        supportingText = supportingLine(supportingText, isError, counterText = null),
        isError = isError,
        textObfuscationMode = if (visible) TextObfuscationMode.Visible else TextObfuscationMode.Hidden,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Password,
            imeAction = imeAction,
        ),
        onKeyboardAction = onKeyboardAction,
        shape = MaterialTheme.shapes.medium,
        colors = respawnTextFieldColors(),
    )
}

/** Disabled-state opacity. */
private const val DISABLED_ALPHA = 0.5f

/**
 * Fills the available width, fades a disabled field to [DISABLED_ALPHA], marks the field as in error
 * with [errorText] so accessibility services announce the message, and sets the autofill
 * [contentType] in the field's semantics.
 */
private fun fieldSemantics(
    modifier: Modifier,
    enabled: Boolean,
    errorText: String?,
    contentType: ContentType?,
): Modifier = modifier.fillMaxWidth().alpha(if (enabled) 1f else DISABLED_ALPHA).semantics {
    // Error semantics are set only while a message exists, so clearing errorText also clears the
    // announced error.
    if (errorText != null) error(errorText)
    // When contentType is null, this modifier sets no content type.
    if (contentType != null) this.contentType = contentType
}

/**
 * When [masked], reports the field's editable text to accessibility services as one bullet per
 * character, so the raw secret is never read aloud. Otherwise the modifier is returned unchanged.
 */
private fun maskedForAccessibility(
    modifier: Modifier,
    state: TextFieldState,
    masked: Boolean,
): Modifier {
    // Once revealed, the field keeps the editable-text semantics that OutlinedSecureTextField
    // itself provides, so the real text is exposed to accessibility services.
    if (!masked) return modifier
    return modifier.semantics {
        // Reads state.text.length when semantics are computed, so the bullet count tracks the
        // current text: "secret" gives six bullets. Length counts UTF-16 chars, so a character
        // outside the Basic Multilingual Plane, such as many emoji, adds two bullets.
        editableText = AnnotatedString(PASSWORD_MASK.toString().repeat(state.text.length))
    }
}

/**
 * This is the bullet character, repeated once per character by maskedForAccessibility.
 */
private const val PASSWORD_MASK = '\u2022'

/** The label shown above the field: the body-small style at weight 600. */
@Composable
private fun FieldLabel(label: String) {
    // The explicit fontWeight overrides the weight carried by bodySmall.
    Text(
        text = label,
        fontWeight = FontWeight.W600,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The supporting line beneath the field, or `null` to collapse it. Collapses only when both the
 * helper/error text and the counter are absent — a counter-only field still draws its line.
 */
private fun supportingLine(
    text: String?,
    isError: Boolean,
    counterText: String?,
): (@Composable () -> Unit)? {
    // The line is dropped only when both parts are null. An error or helper without a counter, or
    // a counter without copy, still draws the row.
    if (text == null && counterText == null) return null
    return { SupportingLine(text = text, isError = isError, counterText = counterText) }
}

/** Respawn theme colors mapped onto the outlined text field's color slots. */
@Composable
private fun respawnTextFieldColors(): TextFieldColors {
    // Only the border, cursor and supporting text change color in error. The label, trailing icon
    // and field text keep their normal colors in every state. Disabled text stays textPrimary
    // because the whole field is faded by DISABLED_ALPHA instead.
    val colors = RespawnTheme.colors
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        disabledTextColor = colors.textPrimary,
        errorTextColor = colors.textPrimary,
        focusedContainerColor = colors.card,
        unfocusedContainerColor = colors.card,
        disabledContainerColor = colors.subtle,
        errorContainerColor = colors.card,
        cursorColor = colors.primary,
        errorCursorColor = colors.danger,
        focusedBorderColor = colors.primary,
        unfocusedBorderColor = colors.outline,
        disabledBorderColor = colors.dividerStrong,
        errorBorderColor = colors.danger,
        focusedTrailingIconColor = colors.textMuted,
        unfocusedTrailingIconColor = colors.textMuted,
        disabledTrailingIconColor = colors.textMuted,
        errorTrailingIconColor = colors.textMuted,
        focusedLabelColor = colors.textSecondary,
        unfocusedLabelColor = colors.textSecondary,
        disabledLabelColor = colors.textSecondary,
        errorLabelColor = colors.textSecondary,
        focusedPlaceholderColor = colors.textMuted,
        unfocusedPlaceholderColor = colors.textMuted,
        disabledPlaceholderColor = colors.textMuted,
        errorPlaceholderColor = colors.textMuted,
        focusedSupportingTextColor = colors.textMuted,
        unfocusedSupportingTextColor = colors.textMuted,
        disabledSupportingTextColor = colors.textMuted,
        errorSupportingTextColor = colors.danger,
    )
}

/** Helper or error copy, with an alert glyph in error, and an optional trailing counter. */
@Composable
private fun SupportingLine(
    text: String?,
    isError: Boolean,
    counterText: String?,
) {
    // Top alignment keeps the glyph and counter level with the first line when the copy wraps.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The glyph has no content description because fieldSemantics already reports the message
        // through error semantics, so screen readers do not announce it twice.
        if (isError) {
            Icon(
                imageVector = RespawnIcons.alert,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
            )
        }
        // weight(1f) makes the copy take the remaining width, which pushes the counter to the
        // trailing edge. orEmpty keeps that spacer in place on a counter-only line.
        Text(
            text = text.orEmpty(),
            modifier = Modifier.weight(1f),
            fontSize = 12.sp,
            style = MaterialTheme.typography.bodySmall,
        )
        // The counter has no weight, so it takes only its measured width and never shrinks the
        // copy below it.
        counterText?.let { counter ->
            Text(
                text = counter,
                fontSize = 12.sp,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@ComponentPreviews
@Composable
private fun RespawnTextFieldPreview() {
    PreviewSurface {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            RespawnTextField(
                state = rememberTextFieldState(),
                label = "Email",
                placeholder = "name@example.com",
                helperText = "Used to sign in",
            )
            // This preview shows the error glyph, the error copy and a counter on one supporting
            // line.
            RespawnTextField(
                state = rememberTextFieldState("123"),
                label = "Code",
                errorText = "Code is invalid",
                counterText = "3/6",
            )
            RespawnTextField(
                state = rememberTextFieldState("Disabled value"),
                label = "Disabled",
                enabled = false,
            )
        }
    }
}

@ComponentPreviews
@Composable
private fun RespawnPasswordFieldPreview() {
    PreviewSurface {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            RespawnPasswordField(
                state = rememberTextFieldState("secret"),
                label = "Password",
            )
            // This preview starts revealed, so the masked accessibility semantics are not applied
            // to it.
            RespawnPasswordField(
                state = rememberTextFieldState("secret"),
                label = "New password",
                helperText = "At least 8 characters",
                newPassword = true,
                initiallyVisible = true,
            )
        }
    }
}
