/*
 * Back action for phone verification, which pops the current back-stack entry when invoked.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class PhoneVerificationBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
