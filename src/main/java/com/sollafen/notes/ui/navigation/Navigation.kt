/*
 * Builds the app's root navigation graph and connects every screen to one NotesViewModel. The
 * composable creates an auth manager, a repository over the local note DAO and the view model,
 * then collects the view model's flows as Compose state, so any new value recomposes the graph.
 * The home route receives that state plus callbacks that either call the view model or navigate to
 * another route by its string. The other routes take the nav controller and view model directly.
 * The detail route can also be opened from external share links that carry the note id in the
 * path.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink

import com.sollafen.notes.auth.AuthManager
import com.sollafen.notes.data.Note
import com.sollafen.notes.data.NotesDatabase
import com.sollafen.notes.data.NotesRepository
import com.sollafen.notes.ui.screens.HomeScreen
import com.sollafen.notes.ui.screens.PickSongScreen
import com.sollafen.notes.viewmodel.NotesViewModel
import com.sollafen.notes.viewmodel.NotesViewModelFactory

@Composable
fun NotesApp() {
    // rememberNavController keeps the same controller, and with it the back stack, across
    // recompositions of NotesApp.
    val navController = rememberNavController()
    val context = LocalContext.current
    // remember has no keys, so the AuthManager is built once while NotesApp stays in the
    // composition and is reused on every recomposition.
    val authManager = remember { AuthManager(context) }
    
    // Pass context to repository
    val repository = remember { NotesRepository(NotesDatabase.getInstance(context).noteDao(), context) }
    
    // Pass authManager to factory
    // viewModel() is called outside the NavHost, so every destination shares this one instance.
    // The factory is only used when the instance is first created; after that it is ignored.
    val viewModel: NotesViewModel = viewModel(factory = NotesViewModelFactory(repository, authManager))
    
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. In the
    // background each value stays at the last one collected.
    val notes: List<Note> by viewModel.notes.collectAsStateWithLifecycle()
    val sharedNotes: List<Note> by viewModel.sharedNotes.collectAsStateWithLifecycle()
    val isLoggedIn: Boolean by viewModel.isLoggedIn.collectAsStateWithLifecycle()
    val selectedTab: Int by viewModel.selectedTab.collectAsStateWithLifecycle()
    val hasNewNotes: Boolean by viewModel.hasNewNotes.collectAsStateWithLifecycle()
    val isSyncingState: Boolean by viewModel.isSyncing.collectAsStateWithLifecycle()
    val canLoadMore: Boolean by viewModel.canLoadMoreShared.collectAsStateWithLifecycle()
    val cooldownDays: Int by viewModel.cooldownDays.collectAsStateWithLifecycle()

    // Routes are matched by their literal strings, so the strings passed to navigate must match
    // the routes declared here. Navigating to an unknown route throws at runtime.
    NavHost(navController = navController, startDestination = "home") {
        composable("home") {
            HomeScreen(
                notes = notes,
                sharedNotes = sharedNotes,
                isLoggedIn = isLoggedIn,
                isPhoneVerified = viewModel.isPhoneVerified,
                userPhone = viewModel.userPhone,
                userName = viewModel.userName,
                selectedTab = selectedTab,
                onTabSelected = { viewModel.setSelectedTab(it) },
                hasNewNotes = hasNewNotes,
                canLoadMoreShared = canLoadMore,
                canUploadNewNote = viewModel.canUploadNewNote,
                nextUploadDate = viewModel.nextUploadDate,
                onLoadMoreShared = { viewModel.loadMoreSharedNotes() },
                onSearchClick = { navController.navigate("search") },
                onCreateClick = { navController.navigate("create") },
                onNoteClick = { id ->
                    // A shared note is saved locally before opening, unless it is already there
                    val note = sharedNotes.find { it.id == id }
                    if (note != null && notes.none { it.id == id }) {
                        // The lambda reads the collected state when it runs, so the lookup checks
                        // the lists as they are at click time.
                        viewModel.saveSharedNote(note)
                    }
                    navController.navigate(Routes.detail(id))
                },
                isSyncing = isSyncingState,
                onSyncClick = { viewModel.sync() },
                onLoginClick = { viewModel.login() },
                onVerifyPhoneClick = { navController.navigate("verify_phone") },
                onUploadContactsClick = { viewModel.uploadContactsManually() },
                cooldownDays = cooldownDays,
                onRefreshShareFrequency = { viewModel.fetchShareFrequency() }
            )
        }

        composable("verify_phone") {
            PhoneVerificationRoute(
                navController = navController,
                viewModel = viewModel
            )
        }

        composable("search") {
            SearchRoute(
                navController = navController,
                viewModel = viewModel
            )
        }

        composable("create") {
            // cooldownDays is handed over as the collected value, so CreateScreen recomposes when
            // the view model's cooldown changes.
            CreateScreen(
            viewModel = viewModel,
            navController = navController,
            cooldownDays = cooldownDays
        )
        }

        // The argument is a nullable query parameter, so it is optional. Plain "pick_song" yields
        // null, while "pick_song?initialUri=x" yields "x". A URI containing "/" or "?" has to be
        // URL-encoded before it is placed in the route.
        composable(
            route = "pick_song?initialUri={initialUri}",
            arguments = listOf(
                navArgument("initialUri") { 
                    type = NavType.StringType
                    nullable = true 
                }
            )
        ) {
            // Only the nav controller is passed. The initialUri value stays in this destination's
            // back stack entry.
            PickSongScreen(
                navController = navController
            )
        }

        // noteId is a required path segment. Both Routes.detail(id) and a share link ending in
        // "/share/abc" resolve here, giving noteId "abc".
        composable(
            route = "detail/{noteId}",
            arguments = listOf(
                navArgument("noteId") { type = NavType.StringType }
            ),
            deepLinks = listOf(
                navDeepLink { uriPattern = "https://notes-a.example/share/{noteId}" },
                navDeepLink { uriPattern = "https://notes-b.example/share/{noteId}" },
                navDeepLink { uriPattern = "https://notes-c.example/share/{noteId}" },
                navDeepLink { uriPattern = "https://notes-d.example/share/{noteId}" },
                navDeepLink(NotesAppHttpsDeepLink),
                navDeepLink(NotesAppHttpDeepLink)
            )
        ) {
            // The back stack entry is passed so the route can read noteId from its arguments,
            // whichever way the destination was reached.
            NoteDetailRoute(
                navController = navController,
                viewModel = viewModel,
                notes = notes,
                sharedNotes = sharedNotes,
                cooldownDays = cooldownDays,
                backStackEntry = it
            )
        }
    }
}
