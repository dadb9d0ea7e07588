/*
 * No-argument callback that leaves the current screen by popping the back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

/** Cancels phone verification. */
internal class PhoneVerificationCancel(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
