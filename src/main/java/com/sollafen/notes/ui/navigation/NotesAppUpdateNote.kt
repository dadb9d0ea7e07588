package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppUpdateNote(
    private val viewModel: NotesViewModel,
    private val noteId: String,
) : (String, String, String?, String?, String?, Boolean) -> Unit {
    /**
     * Callers pass these positionally, so this order must match the function type. Null audio and
     * contact values are forwarded unchanged.
     */
    override fun invoke(
        title: String,
        body: String,
        audioUri: String?,
        contactName: String?,
        contactPhone: String?,
        isRecipientVerified: Boolean,
    ) {
        viewModel.updateNote(
            noteId = noteId,
            title = title,
            body = body,
            audioUri = audioUri,
            contactName = contactName,
            contactPhone = contactPhone,
            isRecipientVerified = isRecipientVerified,
        )
    }
}
