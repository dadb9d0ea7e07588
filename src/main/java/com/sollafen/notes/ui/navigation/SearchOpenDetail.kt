package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

/** Opens the detail screen for a selected search result. */
internal class SearchOpenDetail(private val navController: NavHostController) : (String) -> Unit {
    /**
     * Pushes the detail screen on top of search, so back from detail returns to the results.
     */
    override fun invoke(id: String) { navController.navigate(Routes.detail(id)) }
}
