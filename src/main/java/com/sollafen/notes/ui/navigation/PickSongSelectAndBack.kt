/*
 * Callback that records a tab choice in the view model, then pops the back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController
import com.sollafen.notes.viewmodel.NotesViewModel

/** Selects tab 1 and returns home. */
internal class PickSongSelectAndBack(
    private val viewModel: NotesViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The tab is set before the pop, so the screen shown next already finds it.
        viewModel.setSelectedTab(1)
        navController.popBackStack()
    }
}
