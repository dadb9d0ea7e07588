/*
 * Saves the edited note only if it has content, then always navigates back.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SaveNoteAndBack(
    private val onSave: (String, String, String, String?, String?, String?) -> Unit,
    private val noteId: String,
    private val onBack: () -> Unit,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String?>,
    private val contactPhone: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // contactPhone is not part of this check. For example, a title of "  ", an empty body and
        // null audio and contact skip the save.
        if (title.value.isNotBlank() || body.value.text.isNotBlank() || audioUri.value != null || contactName.value != null) {
            onSave(noteId, title.value, body.value.text, audioUri.value, contactName.value, contactPhone.value)
        }
        // Runs whether or not the save happened, so leaving never depends on content.
        onBack()
    }
}
