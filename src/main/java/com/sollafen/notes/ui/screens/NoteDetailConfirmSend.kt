package com.sollafen.notes.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.sollafen.notes.data.Note

internal class NoteDetailConfirmSend(
    private val onUpdate: (String, String, String?, String, String?, Boolean?) -> Unit,
    private val onNotifyBackendShare: (String, () -> Unit, (String) -> Unit) -> Unit,
    private val note: Note,
    private val showSendConfirmationState: MutableState<Boolean>,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<TextFieldValue>,
    private val audioUriState: MutableState<String?>,
    private val contactNameState: MutableState<String>,
    private val contactPhoneState: MutableState<String>,
    private val isRecipientVerifiedState: MutableState<Boolean?>,
    private val onCompleteSend: () -> Unit,
    private val isSharedState: MutableState<Boolean>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The dialog is closed first, so it goes away whether the share succeeds or fails.
        showSendConfirmationState.value = false
        // Edits are saved before the backend is notified. A null recipient state is passed as
        // true.
        onUpdate(
            titleState.value,
            bodyState.value.text,
            audioUriState.value,
            contactNameState.value,
            contactPhoneState.value,
            isRecipientVerifiedState.value != false
        )
        // isSharedState is set only on success. On failure the send button stays available and the
        // message is shown as a long toast.
        onNotifyBackendShare(
            note.id,
            { isSharedState.value = true; onCompleteSend() }, // onSuccess
            { msg -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
        )
    }
}
