package com.sollafen.notes.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.sollafen.notes.MainActivity
import com.sollafen.notes.TestBackend
import com.sollafen.notes.api.AuthUser
import com.sollafen.notes.data.NotesDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Flows through MainActivity and the real NavHost. */
@RunWith(AndroidJUnit4::class)
class NavigationFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val dao get() = NotesDatabase.getInstance(context).noteDao()

    // waitUntil alone does not run the main looper, where the view model's coroutines resume.
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun createWithPickedSongThenSearchEditAndDelete() {
        TestBackend.answer { _, path, _ ->
            when (path) {
                "/api/notes/shared-with-me" -> TestBackend.json(
                    """{"current_page":1,"data":[],"last_page":1,"next_page_url":null,"total":0}""")
                "/api/notes/share-frequency" -> TestBackend.json("""{"can_share":true,"message":null}""")
                else -> null
            }
        }
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit().putString("auth_token", "t")
            .putString("auth_user", Gson().toJson(AuthUser(1, "Ann", "a@example.com", "+15550100", true))).commit()
        val tag = "flow${System.nanoTime()}"
        val song = Uri.fromFile(File(context.filesDir, "$tag.mp3").apply { writeBytes(ByteArray(64)) })

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithContentDescription("Create Note").performClick()
            waitForText("New note")
            // Song -> PickSong -> the file picker's answer -> "Use this audio" -> back on create.
            compose.onNodeWithText("Song").performClick()
            compose.onNodeWithText("Choose audio file").performClick()
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(song))
            }
            compose.onNodeWithText("Use this audio").performClick()
            waitForText("New note")
            compose.onNodeWithText("Write your note").performTextInput("Dear $tag")
            compose.onNodeWithText("Back").performClick()
            waitForText("Love Letter")
            val saved = runBlocking { dao.search(tag) }.single()
            assertEquals("Dear $tag" to song.toString(), saved.body to saved.audioUri)

            // Listed under My Letters, newest first.
            compose.onNodeWithText("My Letters").performClick()
            compose.onAllNodesWithText("Unsaved Number")[0].performClick()
            waitForText("Dear $tag")
            compose.onNodeWithText("X").performClick()

            // Search finds it and opens its detail; an edit is autosaved after the debounce.
            compose.onNodeWithContentDescription("Search").performClick()
            compose.onNodeWithText("Search notes").performTextInput(tag)
            compose.mainClock.advanceTimeBy(500)
            waitForText("Unsaved Number")
            compose.onAllNodesWithText("Unsaved Number").assertCountEquals(1)[0].performClick()
            waitForText("Dear $tag")
            compose.onNode(hasSetTextAction()).performTextReplacement("Edited $tag")
            compose.mainClock.advanceTimeBy(2_000)
            waitFor { runBlocking { dao.getNoteById(saved.id) }?.body == "Edited $tag" }

            // Delete asks first, then removes the note.
            compose.onNodeWithContentDescription("Delete").performClick()
            compose.onNodeWithText("Delete note?").assertIsDisplayed()
            compose.onNodeWithText("Delete").performClick()
            waitFor { runBlocking { dao.getNoteById(saved.id) } == null }
        }
    }

    @Test
    fun noteLinkShowsTheNoteFromTheBackend() {
        TestBackend.answer { method, path, _ ->
            if (method == "GET" && path == "/n/abc123") TestBackend.json(
                """{"id":"abc123","title":"From afar","body":"Hello there","audio_url":null,"contact_name":"Me",
                |"contact_phone_number":"+15550100","sender_name":"Sam","sender_phone":"+15550199",
                |"shared_at":1700000000000}""".trimMargin()) else null
        }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/n/abc123"), context, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            waitForText("Hello there")
            compose.onNodeWithText("Sent from Sam").assertIsDisplayed()
        }
    }
}
