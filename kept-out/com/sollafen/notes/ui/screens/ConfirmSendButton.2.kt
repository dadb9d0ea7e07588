/*
 * Renders the Send button of the confirmation. Its click closes the confirmation, saves the
 * current title, body text, audio URI and contact fields through onUpdate, notifies the backend
 * with the note id, marks the note shared and then calls onCompleteSend.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue

import com.sollafen.notes.data.Note

internal class ConfirmSendButton(
    private val onUpdate: (String, String, String?, String?, String?) -> Unit,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<TextFieldValue>,
    private val audioUriState: MutableState<String?>,
    private val contactNameState: MutableState<String>,
    private val contactPhoneState: MutableState<String>,
    private val onNotifyBackendShare: (String) -> Unit,
    private val note: Note,
    private val isSharedState: MutableState<Boolean>,
    private val onCompleteSend: () -> Unit,
    private val showSendConfirmationState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The lambda is rebuilt whenever any keyed input changes, so a click uses the latest
        // callbacks and note.
        val onClick = remember(onUpdate, titleState, bodyState, audioUriState, contactNameState, contactPhoneState, onNotifyBackendShare, note, isSharedState, onCompleteSend) {
            {
                showSendConfirmationState.value = false
                // Save the current edits before marking the note as shared
                onUpdate(titleState.value, bodyState.value.text, audioUriState.value, contactNameState.value, contactPhoneState.value)
                onNotifyBackendShare(note.id)
                // A section that reads this flag, such as NoteDetailShareSection, can switch to
                // its sent label without waiting for note.isShared to change.
                isSharedState.value = true
                onCompleteSend()
            }
        }
        TextButton(onClick = onClick, content = {
            Text(text = "Send")
        })
    }
}
