/*
 * Sets the view model's selected tab to index 1 and only then pops the back stack, so the tab is
 * already chosen by the time the previous entry shows.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController
import com.sollafen.notes.viewmodel.NotesViewModel

internal class SelectTabAndPop(
    private val viewModel: NotesViewModel,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        viewModel.setSelectedTab(1)
        navController.popBackStack()
    }
}
