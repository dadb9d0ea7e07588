package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenAuthDialogLogin(private val onLoginClick: () -> Unit, private val showAuthRequiredDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // If onLoginClick throws, the auth-required dialog stays shown.
        onLoginClick()
        showAuthRequiredDialog.value = false
    }
}
