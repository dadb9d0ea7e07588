/*
 * Route patterns with placeholders, plus builders that fill them in. pickSong leaves out the query
 * entirely when no initial URI is given.
 */
package com.sollafen.notes.ui.navigation

internal object Routes {
    const val HOME = "home"
    const val SEARCH = "search"
    const val CREATE = "create"
    const val DETAIL = "detail/{noteId}"
    const val VERIFY_PHONE = "verify_phone"
    const val PICK_SONG = "pick_song?initialUri={initialUri}"

    fun detail(noteId: String) = "detail/$noteId"
    fun pickSong(initialUri: String? = null) =
        if (initialUri != null) "pick_song?initialUri=$initialUri" else "pick_song"
}
