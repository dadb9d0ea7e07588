package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

/** Adds a new note; the view model takes title and body before the id. */
internal class AddNote(private val viewModel: NotesViewModel) :
    (String, String, String, String?, String?, String?, Boolean) -> Unit {
    override fun invoke(id: String, title: String, body: String, audioUri: String?, contactName: String?, contactPhone: String?, isRecipientVerified: Boolean) {
        // Reorders the arguments: id comes first here but third in addNote; audio URI, contact
        // name, contact phone and isRecipientVerified keep their order.
        viewModel.addNote(title, body, id, audioUri, contactName, contactPhone, isRecipientVerified)
    }
}
