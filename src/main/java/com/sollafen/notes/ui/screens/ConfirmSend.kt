/*
 * Carries out a confirmed send as one click callback. It hides the confirmation, saves the note
 * from the current field states, reports the share, marks the note shared and then signals
 * completion.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ConfirmSend(
    private val onSave: (String?, String, String, String?, String?, String?) -> Unit,
    private val noteId: String?,
    private val onNotifyBackendShare: (String?) -> Unit,
    private val onCompleteSend: () -> Unit,
    private val showSendConfirmation: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val body: MutableState<TextFieldValue>,
    private val audioUri: MutableState<String?>,
    private val contactName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val isShared: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSendConfirmation.value = false
        // Only body.value.text is saved, so selection and composition data in the TextFieldValue
        // are dropped, and noteId may be null.
        onSave(
            noteId,
            title.value,
            body.value.text,
            audioUri.value,
            contactName.value,
            contactPhone.value
        )
        onNotifyBackendShare(noteId)
        isShared.value = true
        onCompleteSend()
    }
}
