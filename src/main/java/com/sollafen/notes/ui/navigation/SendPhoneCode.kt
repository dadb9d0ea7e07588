/*
 * Starts phone verification by passing the number and the success and error callbacks to the view
 * model; the error callback receives a string.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class SendPhoneCode(
    private val viewModel: NotesViewModel
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(
        phone: String,
        success: () -> Unit,
        error: (String) -> Unit
    ) {
        viewModel.startPhoneVerification(phone, success, error)
    }
}
