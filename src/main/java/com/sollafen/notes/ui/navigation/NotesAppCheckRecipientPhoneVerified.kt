/*
 * Wraps the view model's suspending recipient phone check as a function value that returns its
 * Boolean result.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppCheckRecipientPhoneVerified(
    private val viewModel: NotesViewModel,
) : suspend (String) -> Boolean {
    override suspend fun invoke(phone: String): Boolean =
        viewModel.checkRecipientPhoneVerified(phone = phone)
}
