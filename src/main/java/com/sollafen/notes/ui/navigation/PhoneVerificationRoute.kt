/*
 * Builds the phone-verification destination by handing the screen function objects bound to the
 * nav controller and the view model. Sending and confirming codes go through the view model with
 * success and error callbacks, while back and done both pop the back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.screens.PhoneVerificationScreen
import com.sollafen.notes.viewmodel.NotesViewModel

@Composable
internal fun AnimatedContentScope.PhoneVerificationRoute(
    navController: NavHostController,
    viewModel: NotesViewModel
) {
    // Verification status and the phone number are read from the view model each time this
    // composes.
    PhoneVerificationScreen(
        onBack = PhoneVerificationBack(navController = navController),
        onSendCode = SendPhoneCode(viewModel = viewModel),
        onConfirmCode = ConfirmPhoneCode(viewModel = viewModel),
        onDone = PhoneVerificationDone(navController = navController),
        isPhoneVerified = viewModel.isPhoneVerified,
        userPhone = viewModel.userPhone
    )
}
