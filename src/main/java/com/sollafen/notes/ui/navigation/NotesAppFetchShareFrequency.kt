/*
 * Function value that asks the view model to fetch the share frequency when invoked.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppFetchShareFrequency(
    private val viewModel: NotesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.fetchShareFrequency()
    }
}
