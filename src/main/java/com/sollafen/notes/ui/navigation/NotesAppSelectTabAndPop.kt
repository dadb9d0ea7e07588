/*
 * Sets the view model's selected tab to index 1, then pops the current destination off the back
 * stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController
import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppSelectTabAndPop(
    private val viewModel: NotesViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        viewModel.setSelectedTab(1)
        navController.popBackStack()
    }
}
