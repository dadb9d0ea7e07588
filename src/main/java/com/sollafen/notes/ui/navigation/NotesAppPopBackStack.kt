/*
 * Function value that pops the current destination off the nav controller's back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class NotesAppPopBackStack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
