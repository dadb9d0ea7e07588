package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppUpdateNote(
    private val viewModel: NotesViewModel,
    private val noteId: String,
) : (String, String, String?, String?, String?, Boolean) -> Unit {
    /**
     * Callers pass these positionally, so this order must match the function type. Null recipient
     * and song values are forwarded unchanged.
     */
    override fun invoke(
        title: String,
        body: String,
        recipientName: String?,
        recipientPhone: String?,
        songId: String?,
        isPrivate: Boolean,
    ) {
        viewModel.updateNote(
            noteId = noteId,
            title = title,
            body = body,
            recipientName = recipientName,
            recipientPhone = recipientPhone,
            songId = songId,
            isPrivate = isPrivate,
        )
    }
}
