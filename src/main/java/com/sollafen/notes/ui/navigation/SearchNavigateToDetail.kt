/*
 * Given a note id, pushes the detail route that Routes.detail builds for it onto the back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class SearchNavigateToDetail(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(id: String) {
        navController.navigate(Routes.detail(id))
    }
}
