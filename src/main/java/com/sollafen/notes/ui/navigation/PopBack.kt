/*
 * Reusable callback that pops the nav controller's back stack each time it is invoked.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class PopBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
