/*
 * Tests NotesViewModel against the shared TestBackend and a NotesRepository on the app database.
 * Each test first writes a signed-in, unverified user to auth_prefs, then creates the view model.
 * The calls under test return at once and finish later, so each test starts an action and spins
 * the main looper with awaitUntil until a state flow, a callback flag or a recorded request shows
 * the result. Tests cover paging and refreshing shared notes, the share cooldown, creating a note
 * before sharing it, error messages, phone confirmation and the contact upload.
 */
package com.sollafen.notes.viewmodel

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.sollafen.notes.TestBackend
import com.sollafen.notes.TestBackend.json
import com.sollafen.notes.api.AuthUser
import com.sollafen.notes.auth.AuthManager
import com.sollafen.notes.data.NotesDatabase
import com.sollafen.notes.data.NotesRepository
import com.sollafen.notes.util.SyncState
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotesViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The repository is built directly rather than through the factory. Ids used below start with
     * vm- and differ per test.
     */
    private val repository = NotesRepository(NotesDatabase.getInstance(context).noteDao(), context)

    private fun signedInViewModel(): NotesViewModel {
        // An unverified user with no phone. commit writes it before AuthManager reads the prefs.
        val user = AuthUser(1, "Ann", "ann@example.com", null, false)
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit()
            .putString("auth_token", "t").putString("auth_user", Gson().toJson(user)).commit()
        return NotesViewModel(repository, AuthManager(context))
    }

    /** Runs the main looper until [done] holds; Retrofit and Room answer from other threads. */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Gives up after 10 seconds; check throws IllegalStateException with this message.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            // A short sleep lets other threads deliver before the next idle.
            Thread.sleep(5)
        }
    }

    /**
     * Every page reports last_page 2 and total 3 with no next URL, so only the page number decides
     * whether more remain. For example, page(1, "a", "b") yields two notes as page 1 of 2, which
     * leaves one more page to load.
     */
    private fun page(current: Int, vararg ids: String) = json(
        """{"current_page":$current,"last_page":2,"next_page_url":null,"total":3,"data":[""" +
            ids.joinToString(",") { """{"id":"$it","title":"t $it","body":"b","sender_name":"Bo"}""" } + "]}"
    )

    /**
     * The page query values of each shared-with-me request since the last answer call, in arrival
     * order.
     */
    private fun sharedPages() = TestBackend.requests
        .filter { it.requestUrl!!.encodedPath == "/api/notes/shared-with-me" }
        .map { it.requestUrl!!.queryParameter("page") }

    @Test
    fun sharedNotesPageUntilLastPageAndSyncRefreshesFromPageOne() {
        TestBackend.answer { _, path, req ->
            if (path != "/api/notes/shared-with-me") null
            else if (req.requestUrl!!.queryParameter("page") == "2") page(2, "vm-p2a") else page(1, "vm-p1a", "vm-p1b")
        }
        // SyncState is reset first because the check below expects no new notes flagged.
        SyncState.setNewNotesAvailable(false)
        val vm = signedInViewModel()
        // Creating the view model loads page 1 on its own; two notes plus more to load show that
        // it finished.
        awaitUntil { vm.sharedNotes.value.size == 2 && vm.canLoadMoreShared.value }

        vm.loadMoreSharedNotes()
        awaitUntil { !vm.canLoadMoreShared.value && !vm.isSyncing.value }
        assertEquals(listOf("vm-p1a", "vm-p1b", "vm-p2a"), vm.sharedNotes.value.map { it.id })
        assertFalse("older pages are not new notes", SyncState.hasNewNotes.value)

        // A call after the last page must send no request, so the record stays at pages 1 and 2.
        vm.loadMoreSharedNotes()
        awaitUntil { !vm.isSyncing.value }
        assertEquals(listOf("1", "2"), sharedPages())

        // A refresh reloads page 1 and flags an id not seen before.
        TestBackend.answer { _, path, _ -> if (path == "/api/notes/shared-with-me") page(1, "vm-p1new", "vm-p1a") else null }
        // answer above cleared the record, so after sync exactly one request, for page 1, is
        // expected.
        vm.sync()
        awaitUntil { vm.sharedNotes.value.firstOrNull()?.id == "vm-p1new" && !vm.isSyncing.value }
        assertEquals(listOf("1"), sharedPages())
        // The list now follows the fresh page, and more loading is allowed again because page 1 of
        // 2 is not the last.
        assertEquals(listOf("vm-p1new", "vm-p1a"), vm.sharedNotes.value.map { it.id })
        assertTrue(vm.canLoadMoreShared.value)
        assertTrue(SyncState.hasNewNotes.value)
    }

    @Test
    fun shareCooldownBlocksUploadUntilNextAllowedDate() {
        // Only POST share-frequency is answered, with can_share false and the cooldown details.
        TestBackend.answer { method, path, _ ->
            if (method == "POST" && path == "/api/notes/share-frequency") json(
                """{"can_share":false,"message":"wait","cooldown_days":7,"next_allowed_at":"2026-01-05","days_remaining":3}"""
            ) else null
        }
        val vm = signedInViewModel()
        vm.fetchShareFrequency()
        // canUploadNewNote turns false once the cooldown answer is applied, and the next date and
        // cooldown days come from the same response.
        awaitUntil { !vm.canUploadNewNote }
        assertEquals("2026-01-05", vm.nextUploadDate)
        assertEquals(7, vm.cooldownDays.value)
    }

    @Test
    fun notifyBackendNoteReadySendsThenSharesAndMarksNoteShared() {
        TestBackend.answer { method, path, _ ->
            when {
                method == "POST" && path == "/api/notes" -> json("{}", 201)
                method == "POST" && path == "/api/notes/vm-send-1/share" -> json("""{"message":"ok"}""")
                else -> null
            }
        }
        val vm = signedInViewModel()
        var sent = false
        // The note is saved locally under the same id that notifyBackendNoteReady is then given.
        vm.addNote("For Bo", "hello", "vm-send-1", null, "Bo", "+14155550100", true)
        vm.notifyBackendNoteReady("vm-send-1", onSuccess = { sent = true }, onError = { throw AssertionError(it) })
        awaitUntil { sent }

        val requests = TestBackend.requests.toList()
        // clone reads the body without consuming it, so the create request is found by its id. It
        // must come before the share request.
        val created = requests.indexOfFirst { it.path == "/api/notes" && it.body.clone().readUtf8().contains("\"id\":\"vm-send-1\"") }
        assertTrue(created >= 0 && created < requests.indexOfFirst { it.path == "/api/notes/vm-send-1/share" })
        val stored = runBlocking { repository.getNote("vm-send-1") }!!
        // After a successful share, the stored note must be flagged both shared and synced.
        assertTrue(stored.isShared && stored.isSynced)
    }

    @Test
    fun notifyBackendNoteReadyReportsRateLimitAndFailedSend() {
        // An AtomicInteger is read on the dispatcher thread, so the second half can switch create
        // to 500 without new routes.
        val createCode = AtomicInteger(201)
        TestBackend.answer { method, path, _ ->
            when {
                method == "POST" && path == "/api/notes" -> json("{}", createCode.get())
                // Share is refused with 429 and a message, while create still succeeds.
                method == "POST" && path == "/api/notes/vm-send-2/share" -> json("""{"message":"Wait 14 days"}""", 429)
                else -> null
            }
        }
        val vm = signedInViewModel()
        var error: String? = null
        vm.addNote("Again", "too soon", "vm-send-2", null, "Bo", "+14155550100", true)
        vm.notifyBackendNoteReady("vm-send-2", onSuccess = { throw AssertionError("shared") }, onError = { error = it })
        awaitUntil { error != null }
        // The error text must name the 429 status, and the note must stay unshared.
        assertTrue(error, error!!.contains("429"))
        assertFalse(runBlocking { repository.getNote("vm-send-2") }!!.isShared)

        // Now the create step fails, and the error is expected to be the fixed key
        // NETWORK_ERROR_SYNC instead of a server message.
        createCode.set(500)
        error = null
        vm.notifyBackendNoteReady("vm-send-2", onError = { error = it })
        awaitUntil { error != null }
        assertEquals("NETWORK_ERROR_SYNC", error)
    }

    @Test
    fun confirmPhoneVerificationKeepsVerifiedPhoneOrPassesServerMessage() {
        TestBackend.answer { method, path, req ->
            if (method != "POST" || path != "/api/phone/verify/confirm") null
            else if (req.body.clone().readUtf8().contains("\"code\":\"000000\"")) json("""{"message":"The code is invalid."}""", 422)
            else json("""{"message":"ok","user":{"id":1,"name":"Ann","email":"ann@example.com","phone":"+15550100","phone_verified":true}}""")
        }
        val vm = signedInViewModel()
        var error: String? = null
        vm.confirmPhoneVerification("+15550100", "000000", onSuccess = { throw AssertionError("confirmed") }, onError = { error = it })
        awaitUntil { error != null }
        // The server's message is passed through unchanged, and the user stays unverified.
        assertEquals("The code is invalid.", error)
        assertFalse(vm.isPhoneVerified)

        var confirmed = false
        vm.confirmPhoneVerification("+15550100", "123456", onSuccess = { confirmed = true }, onError = { throw AssertionError(it) })
        awaitUntil { confirmed }
        assertTrue(vm.isPhoneVerified)
        assertEquals("+15550100", vm.userPhone)
        // A fresh AuthManager reads the stored user, so the confirmed phone must have been saved,
        // not just held by the view model.
        assertEquals("+15550100", AuthManager(context).currentUser.value?.phone)
    }

    /**
     * Returns the same two rows for every query: one number in local format and one value that is
     * not a number.
     */
    class FakeContacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                addRow(arrayOf("Ann", "(415) 555-0123"))
                addRow(arrayOf("No number", "abc"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun uploadContactsManuallySendsOnlyNormalisedNumbers() {
        val locale = Locale.getDefault()
        // With a US default locale, the local number is expected to come out as +14155550123. The
        // old locale is restored in finally.
        Locale.setDefault(Locale.US)
        try {
            TestBackend.answer { method, path, _ -> if (method == "POST" && path == "/api/contacts/sync") json("{}") else null }
            shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
            Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
            val vm = signedInViewModel()
            vm.uploadContactsManually()
            awaitUntil { TestBackend.requests.any { it.path == "/api/contacts/sync" } }
            val body = TestBackend.requests.first { it.path == "/api/contacts/sync" }.body.readUtf8()
            assertTrue(body, body.contains("\"phone\":\"+14155550123\""))
            // The row whose number is abc is dropped entirely, name included.
            assertFalse(body, body.contains("abc") || body.contains("No number"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
