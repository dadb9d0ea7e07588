/*
 * Composable route body for phone verification that builds the screen's callbacks from the view
 * model and nav controller, and passes the view model's verification state along. Sending and
 * confirming a code go to the view model, while back and done both leave through the nav
 * controller.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.screens.PhoneVerificationScreen
import com.sollafen.notes.viewmodel.NotesViewModel

/** Phone verification destination. */
internal class PhoneVerificationDestination(
    private val viewModel: NotesViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Fresh callback objects are built on each recomposition.
        PhoneVerificationScreen(
            onBack = PhoneVerificationBack(navController),
            onSendCode = StartPhoneVerification(viewModel),
            onConfirmCode = ConfirmPhoneVerification(viewModel),
            onDone = PhoneVerificationCancel(navController),
            isPhoneVerified = viewModel.isPhoneVerified,
            userPhone = viewModel.userPhone,
        )
    }
}
