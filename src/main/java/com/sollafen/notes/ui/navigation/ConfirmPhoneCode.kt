/*
 * Forwards a phone number, the code the user entered and the success and error callbacks unchanged
 * to the view model's phone-verification confirmation.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class ConfirmPhoneCode(
    private val viewModel: NotesViewModel
) : (String, String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(
        phone: String,
        code: String,
        success: () -> Unit,
        error: (String) -> Unit
    ) {
        viewModel.confirmPhoneVerification(phone, code, success, error)
    }
}
