/*
 * Wires the search screen to navigation and data. Back pops the stack, choosing a result pushes
 * that note's detail route, and queries are answered by the view model's suspending search.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.screens.SearchScreen
import com.sollafen.notes.viewmodel.NotesViewModel

@Composable
internal fun AnimatedContentScope.SearchRoute(
    navController: NavHostController,
    viewModel: NotesViewModel
) {
    SearchScreen(
        onBack = SearchBack(navController = navController),
        onNavigateToDetail = SearchNavigateToDetail(navController = navController),
        onSearch = SearchQuery(viewModel = viewModel)
    )
}
