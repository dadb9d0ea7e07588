package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenPhoneDialogDismiss(private val showPhoneRequiredDialog: MutableState<Boolean>) : () -> Unit {
    /**
     * Dismisses the phone-required dialog without starting phone verification.
     */
    override fun invoke() {
        showPhoneRequiredDialog.value = false
    }
}
