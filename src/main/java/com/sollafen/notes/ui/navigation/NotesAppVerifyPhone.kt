/*
 * Navigates to the verify_phone route, written as a literal string rather than built through
 * Routes.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class NotesAppVerifyPhone(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("verify_phone")
    }
}
