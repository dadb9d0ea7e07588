/*
 * Runs user flows through MainActivity and its real navigation, with Robolectric, the shared
 * TestBackend and the app's Room database. Each test sets only the backend routes it needs,
 * launches the activity itself and drives the UI through Compose node lookups. Where the app
 * starts a picker, the test answers that intent itself. The first two tests seed a signed-in,
 * phone-verified user into auth_prefs before launch. One test covers creating a note with an audio
 * file through search, edit and delete, one drops the Send bar for a contact without a number, and
 * one opens a note link.
 */
package com.sollafen.notes.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Flows through MainActivity and the real NavHost. */
@RunWith(AndroidJUnit4::class)
class NavigationFlowTest {
    /**
     * An empty rule, because each test launches the activity itself through ActivityScenario, and
     * the link test uses its own intent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so the DAO is fetched from NotesDatabase on each use instead of being held in a
     * field.
     */
    private val dao get() = NotesDatabase.getInstance(context).noteDao()

    // waitUntil alone does not run the main looper, where the view model's coroutines resume.
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Waits until at least one node shows the text, with the same looper pumping and 10 second
     * limit as waitFor.
     */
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
        // The token and a verified user with a phone are written before launch, so the activity
        // starts signed in. commit writes them synchronously, so they are in place when the app
        // reads them.
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit().putString("auth_token", "t")
            .putString("auth_user", Gson().toJson(AuthUser(1, "Ann", "a@example.com", "+15550100", true))).commit()
        // A tag from nanoTime keeps this run's note apart from any other rows in the same
        // database, so a search by it finds only this note.
        val tag = "flow${System.nanoTime()}"
        // A 64-byte file in the app's files directory is handed back as the picked audio, and its
        // file Uri is what the saved note must keep.
        val song = Uri.fromFile(File(context.filesDir, "$tag.mp3").apply { writeBytes(ByteArray(64)) })

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithContentDescription("Create Note").performClick()
            waitForText("New note")
            // Song -> PickSong -> the file picker's answer -> "Use this audio" -> back on create.
            compose.onNodeWithText("Song").performClick()
            compose.onNodeWithText("Choose audio file").performClick()
            // The app starts the picker for a result, so the test takes that intent from the
            // shadow activity and answers it with RESULT_OK and the song Uri as data.
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(song))
            }
            compose.onNodeWithText("Use this audio").performClick()
            waitForText("New note")
            compose.onNodeWithText("Write your note").performTextInput("Dear $tag")
            // Leaving the editor with Back saves the note, and the wait polls the DAO until a
            // search by the tag finds it.
            compose.onNodeWithText("Back").performClick()
            waitFor { runBlocking { dao.search(tag) }.isNotEmpty() }
            val saved = runBlocking { dao.search(tag) }.single()
            // The saved note must hold the typed body and the picked Uri in its string form.
            assertEquals("Dear $tag" to song.toString(), saved.body to saved.audioUri)

            // Listed under My Letters, newest first.
            compose.onNodeWithText("My Letters").performClick()
            // Index 0 is the top entry, which in this list is the note just saved.
            compose.onAllNodesWithText("Unsaved Number")[0].performClick()
            waitForText("Dear $tag")
            // The X control leaves the detail before search is opened.
            compose.onNodeWithText("X").performClick()

            // Search finds it and opens its detail; an edit is autosaved after the debounce.
            compose.onNodeWithContentDescription("Search").performClick()
            compose.onNodeWithText("Search notes").performTextInput(tag)
            // The test clock is moved ahead so the search debounce passes and the query runs.
            compose.mainClock.advanceTimeBy(500)
            waitForText("Unsaved Number")
            // Exactly one match is required, because the tag is unique to this run.
            compose.onAllNodesWithText("Unsaved Number").assertCountEquals(1)[0].performClick()
            waitForText("Dear $tag")
            compose.onNode(hasSetTextAction()).performTextReplacement("Edited $tag")
            // Two seconds of test clock let the autosave debounce pass, and the wait then polls
            // until the stored body has changed.
            compose.mainClock.advanceTimeBy(2_000)
            waitFor { runBlocking { dao.getNoteById(saved.id) }?.body == "Edited $tag" }

            // Delete asks first, then removes the note.
            compose.onNodeWithContentDescription("Delete").performClick()
            compose.onNodeWithText("Delete note?").assertIsDisplayed()
            // This Delete is the dialog's text button, unlike the icon matched by content
            // description above, and only after it is the row expected to be gone.
            compose.onNodeWithText("Delete").performClick()
            waitFor { runBlocking { dao.getNoteById(saved.id) } == null }
        }
    }

    /** contacts/1 is Ann with a number, any other contact is Bo without one. */
    class FakeContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * A query whose last path segment is data gets a single phone-number row. Any other
         * contact Uri gets one row with name, id and has-number flag.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            if (uri.lastPathSegment == "data") MatrixCursor(arrayOf(Phone.NUMBER)).apply { addRow(arrayOf("+15550123")) }
            else MatrixCursor(arrayOf(Contacts.DISPLAY_NAME, Contacts._ID, Contacts.HAS_PHONE_NUMBER)).apply {
                val ann = uri.lastPathSegment == "1"
                // The id column echoes the Uri's last segment, so the picked contact's id comes
                // back as it was sent.
                addRow(arrayOf<Any>(if (ann) "Ann" else "Bo", uri.lastPathSegment!!, if (ann) 1 else 0))
            }
        /**
         * The pick flow never writes, so these methods only return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun createPicksContactsAndDropsTheNumberOfOneWithout() {
        // Only share-frequency is answered, with can_share true, and every other route gets 404.
        TestBackend.answer { _, path, _ ->
            if (path == "/api/notes/share-frequency") TestBackend.json("""{"can_share":true,"message":null}""") else null
        }
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit().putString("auth_token", "t")
            .putString("auth_user", Gson().toJson(AuthUser(1, "Ann", "a@example.com", "+15550100", true))).commit()
        // Contacts permission is granted up front and FakeContacts is registered under the
        // contacts authority, so the app's contact lookups reach it.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun pick(id: Int) = scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "$id")))
            }
            compose.onNodeWithContentDescription("Create Note").performClick()
            waitForText("New note")
            compose.onNodeWithText("Choose contact").performClick()
            pick(1)
            // The Send bar appears once the chosen contact has a number.
            waitForText("Send")
            // Bo has no number: the Send bar goes, rather than sending to Ann's number.
            compose.onNodeWithText("Ann").performClick()
            pick(2)
            waitForText("Bo")
            compose.onNodeWithText("Send").assertDoesNotExist()
        }
    }

    @Test
    fun noteLinkShowsTheNoteFromTheBackend() {
        // Only a GET on the link's own path is answered, so the note can show only if the app asks
        // the backend for that path.
        TestBackend.answer { method, path, _ ->
            if (method == "GET" && path == "/n/abc123") TestBackend.json(
                """{"id":"abc123","title":"From afar","body":"Hello there","audio_url":null,"contact_name":"Me",
                |"contact_phone_number":"+15550100","sender_name":"Sam","sender_phone":"+15550199",
                |"shared_at":1700000000000}""".trimMargin()) else null
        }
        // An explicit ACTION_VIEW intent with the link as its data reaches MainActivity the way an
        // opened link would.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/n/abc123"), context, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            waitForText("Hello there")
            // The response's sender_name is expected after the words Sent from.
            compose.onNodeWithText("Sent from Sam").assertIsDisplayed()
        }
    }
}
