/*
 * Back callback for the search destination, which pops it to return to the previous back-stack
 * entry.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class SearchBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
