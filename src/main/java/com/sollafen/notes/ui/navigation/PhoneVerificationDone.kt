/*
 * Completion action for phone verification; like the back action, it only pops the current
 * back-stack entry.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class PhoneVerificationDone(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
