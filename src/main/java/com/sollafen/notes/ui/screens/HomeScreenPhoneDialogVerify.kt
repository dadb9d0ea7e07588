package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenPhoneDialogVerify(private val onVerifyPhoneClick: () -> Unit, private val showPhoneRequiredDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // If onVerifyPhoneClick throws, the phone-required dialog stays shown.
        onVerifyPhoneClick()
        showPhoneRequiredDialog.value = false
    }
}
