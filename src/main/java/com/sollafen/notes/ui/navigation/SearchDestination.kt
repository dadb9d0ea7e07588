/*
 * Composable route body for search that wires the search screen's back, open-detail and query
 * callbacks to the nav controller and view model.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.screens.SearchScreen
import com.sollafen.notes.viewmodel.NotesViewModel

/** Search results destination. */
internal class SearchDestination(
    private val navController: NavHostController,
    private val viewModel: NotesViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Choosing a result navigates to the detail route built from its id. The callbacks are
        // rebuilt on each composition.
        SearchScreen(
            onBack = SearchBack(navController),
            onNavigateToDetail = SearchOpenDetail(navController),
            onSearch = SearchQuery(viewModel),
        )
    }
}
