/*
 * Draws the note editor's back button, which saves the note before leaving. On click it reads
 * every shared state at that moment and passes them, together with noteId, to onSave in a fixed
 * order: title, body text, audio, contact name, phone and the verified flag. It then calls onBack.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SaveIconButtonContent(
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<TextFieldValue>,
    private val audioUriState: MutableState<String?>,
    private val contactNameState: MutableState<String?>,
    private val onSave: (String, String, String, String?, String?, String?, Boolean) -> Unit,
    private val noteId: String,
    private val contactPhoneState: MutableState<String?>,
    private val isRecipientVerifiedState: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = {
            val finalTitle = titleState.value
            val finalBody = bodyState.value.text
            val finalAudio = audioUriState.value
            val finalContact = contactNameState.value
            val finalPhone = contactPhoneState.value
            val finalVerified = isRecipientVerifiedState.value
            if (finalTitle.isNotBlank() || finalBody.isNotBlank() || finalAudio != null || finalContact != null) {
                // A save happens only when the title or body has non-blank text, or when an audio
                // URI or contact name is set. A phone or the verified flag on its own never
                // triggers it, and onBack runs in every case.
                onSave(noteId, finalTitle, finalBody, finalAudio, finalContact, finalPhone, finalVerified)
            }
            onBack()
        }, content = {
            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
        })
    }
}
