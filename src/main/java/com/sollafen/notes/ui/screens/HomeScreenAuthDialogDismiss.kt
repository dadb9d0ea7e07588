package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenAuthDialogDismiss(private val showAuthRequiredDialog: MutableState<Boolean>) : () -> Unit {
    /**
     * Dismisses the auth-required dialog without starting login.
     */
    override fun invoke() {
        showAuthRequiredDialog.value = false
    }
}
