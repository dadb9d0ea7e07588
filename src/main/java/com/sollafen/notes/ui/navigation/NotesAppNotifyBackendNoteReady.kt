/*
 * Passes a note id with success and error callbacks to the view model's backend-ready
 * notification; the view model decides which callback runs.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppNotifyBackendNoteReady(
    private val viewModel: NotesViewModel,
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(
        id: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModel.notifyBackendNoteReady(id = id, onSuccess = onSuccess, onError = onError)
    }
}
