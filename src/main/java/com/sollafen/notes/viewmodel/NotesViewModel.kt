/*
 * Screens read StateFlows and Compose-backed properties and call methods that launch coroutines in
 * viewModelScope. Results come back through that state or through onSuccess and onError callbacks.
 * "For Me" is paged: loadSharedPage replaces the list on page 1 and appends on later pages, and it
 * records the current page, whether more pages exist and which ids have been seen. Sending a note
 * is two backend calls in order: sendNote uploads local audio and creates the note, then
 * notifyBackendNoteReady shares it and refreshes the cooldown. Phone confirmation stores the
 * returned user, which flips isPhoneVerified.
 */
package com.sollafen.notes.viewmodel

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollafen.notes.api.AuthUser
import com.sollafen.notes.api.ContactUploadRequest
import com.sollafen.notes.api.PhoneCheckRequest
import com.sollafen.notes.api.PhoneConfirmRequest
import com.sollafen.notes.api.PhoneVerifyRequest
import com.sollafen.notes.api.RetrofitClient
import com.sollafen.notes.auth.AuthManager
import com.sollafen.notes.data.Note
import com.sollafen.notes.data.NotesRepository
import com.sollafen.notes.util.SyncState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import retrofit2.Response

/**
 * The app's one view model: local notes from the repository, "For Me" from the backend, the
 * signed-in user and the share cooldown. Local writes go through one mutex, so a save issued just
 * before a send is stored before the send reads the note.
 */
class NotesViewModel(
    private val repository: NotesRepository,
    private val authManager: AuthManager
) : ViewModel() {
    /**
     * This is a getter, so every call reads RetrofitClient.instance again.
     */
    private val api get() = RetrofitClient.instance
    /**
     * A Mutex is not reentrant, so code already inside withLock must not lock again. sendNote
     * locks internally and is therefore called outside any lock.
     */
    private val localWrites = Mutex()

    /**
     * With Eagerly, collection starts at construction and lasts as long as the view model. The
     * list is empty until the repository's first emission.
     */
    val notes: StateFlow<List<Note>> = repository.notes.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _sharedNotes = MutableStateFlow<List<Note>>(emptyList())
    val sharedNotes: StateFlow<List<Note>> = _sharedNotes

    /**
     * The initial value comes from authManager at construction. Only login sets it to true here,
     * and nothing here sets it to false.
     */
    private val _isLoggedIn = MutableStateFlow(authManager.isLoggedIn())
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab

    /**
     * The SyncState flow is exposed as is, so it reflects every setNewNotesAvailable call,
     * including those made in sync and loadSharedPage.
     */
    val hasNewNotes: StateFlow<Boolean> = SyncState.hasNewNotes

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    private val _canLoadMoreShared = MutableStateFlow(false)
    val canLoadMoreShared: StateFlow<Boolean> = _canLoadMoreShared

    /**
     * This stays at 14 until a share-frequency answer carries cooldownDays.
     */
    private val _cooldownDays = MutableStateFlow(14)
    val cooldownDays: StateFlow<Int> = _cooldownDays

    // Compose state, so the screens that read these properties recompose when they change.
    private var user: AuthUser? by mutableStateOf(authManager.currentUser.value)
    /**
     * A null user or a null flag both count as unverified.
     */
    val isPhoneVerified: Boolean get() = user?.phoneVerified == true
    val userPhone: String? get() = user?.phone
    val userName: String? get() = user?.name
    /**
     * This stays true until fetchShareFrequency gets an answer.
     */
    var canUploadNewNote: Boolean by mutableStateOf(true)
        private set
    var nextUploadDate: String by mutableStateOf("")
        private set

    /**
     * This holds the page the server last reported as current. It starts at 0, and
     * loadMoreSharedNotes cannot use it until a load has set canLoadMoreShared.
     */
    private var sharedPage = 0
    private var sharedJob: Job? = null
    /**
     * Null means no page has been loaded yet, so the first load is told apart from later
     * refreshes.
     */
    private var seenSharedIds: Set<String>? = null

    init {
        if (_isLoggedIn.value) loadSharedPage(1)
    }

    fun setSelectedTab(tab: Int) {
        _selectedTab.value = tab
    }

    fun login() {
        viewModelScope.launch {
            try {
                // If sign-in throws, isLoggedIn and user keep their previous values.
                user = authManager.signIn()
                _isLoggedIn.value = true
                loadSharedPage(1)
            } catch (e: Exception) {
                Log.e(TAG, "Sign-in failed", e)
                SyncState.notifyNetworkError("Sign-in failed. Please try again.")
            }
        }
    }

    /** Pushes unsynced notes in the background and reloads "For Me" from its first page. */
    fun sync() {
        // Signed out, sync does nothing, not even clear the new-notes flag.
        if (!_isLoggedIn.value) return
        SyncState.setNewNotesAvailable(false)
        repository.scheduleSync()
        loadSharedPage(1)
    }

    fun loadMoreSharedNotes() {
        // Requests are ignored while a load is running, so repeated scroll triggers do not skip
        // pages. After page 2 has loaded, the next request is for page 3.
        if (_canLoadMoreShared.value && sharedJob?.isActive != true) loadSharedPage(sharedPage + 1)
    }

    private fun loadSharedPage(page: Int) {
        // The previous load is cancelled, so a refresh supersedes an unfinished load-more and its
        // results are not merged.
        sharedJob?.cancel()
        sharedJob = viewModelScope.launch {
            _isSyncing.value = true
            try {
                val response = api.getSharedNotes(page)
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    val fetched = body.data.map { repository.toNote(it) }
                    // distinctBy keeps the first occurrence. For example, [a, b] plus a fetched
                    // [b, c] gives [a, b, c], and b keeps its earlier position.
                    val merged = if (page == 1) fetched else (_sharedNotes.value + fetched).distinctBy { it.id }
                    // The first load only records the ids; later refreshes (page 1) mark ids not
                    // seen before. Older pages loaded by scrolling are not new notes.
                    val seen = seenSharedIds
                    // For example, with seen = {a, b}, a page-1 answer [c, a] contains c, so the
                    // flag is raised. The first load only records ids, because seen is still null.
                    if (page == 1 && seen != null && fetched.any { it.id !in seen }) SyncState.setNewNotesAvailable(true)
                    // The set only grows, so an id is reported as new at most once.
                    seenSharedIds = (seen ?: emptySet()) + fetched.map { it.id }
                    _sharedNotes.value = merged
                    // The page number is taken from the server's answer rather than the requested
                    // page.
                    sharedPage = body.currentPage
                    // For example, current page 2 with last page 3 allows one more load; 3 of 3
                    // stops paging.
                    _canLoadMoreShared.value = body.currentPage < body.lastPage
                }
            } catch (e: Exception) {
                // A failure leaves the list and paging state unchanged. An unsuccessful response
                // is likewise skipped without a log entry.
                Log.e(TAG, "Loading shared notes failed", e)
            } finally {
                _isSyncing.value = false
            }
        }
    }

    fun saveSharedNote(note: Note) {
        // This uses the same lock as every other local write, so it is ordered with saves and
        // deletes.
        viewModelScope.launch { localWrites.withLock { repository.save(note) } }
    }

    /** A note opened from a link: fetched with n/{id} and shown among the shared notes. */
    suspend fun fetchNoteById(id: String) {
        try {
            val response = api.getSharedNoteById(id)
            val shared = response.body()
            if (response.isSuccessful && shared != null) {
                val note = repository.toNote(shared)
                // Any copy with the same id is removed and the fetched note is appended at the
                // end. The next page-1 load replaces the whole list.
                _sharedNotes.value = _sharedNotes.value.filter { it.id != note.id } + note
            }
        } catch (e: Exception) {
            Log.e(TAG, "Fetching note $id failed", e)
        }
    }

    suspend fun search(query: String): List<Note> = repository.search(query)

    fun addNote(title: String, body: String, id: String, audioUri: String?, contactName: String?, contactPhone: String?, isRecipientVerified: Boolean) {
        // New and existing notes take the same path. updateNote creates the note when the id is
        // not yet stored.
        updateNote(id, title, body, audioUri, contactName, contactPhone, isRecipientVerified)
    }

    /** Saves locally as unsynced; a stored note keeps its sender and shared state. */
    fun updateNote(noteId: String, title: String, body: String, audioUri: String?, contactName: String?, contactPhone: String?, isRecipientVerified: Boolean) {
        viewModelScope.launch {
            localWrites.withLock {
                // A stored note keeps its other fields while the edited ones are overwritten. An
                // unknown id starts from a Note built with only id, title and body.
                val note = repository.getNote(noteId) ?: Note(id = noteId, title = title, body = body)
                repository.save(
                    note.copy(
                        title = title, body = body, audioUri = audioUri, contactName = contactName,
                        contactPhoneNumber = contactPhone, isRecipientVerified = isRecipientVerified,
                        updatedAt = System.currentTimeMillis(), isSynced = false
                    )
                )
            }
        }
    }

    fun deleteNote(id: String) {
        viewModelScope.launch {
            // The read and the delete happen in one critical section, and the note is returned as
            // it was before deletion.
            val note = localWrites.withLock { repository.getNote(id)?.also { repository.delete(id) } }
            // Only notes marked synced are deleted on the backend. A backend failure is logged,
            // and the local delete stays in place.
            if (note?.isSynced == true) {
                try {
                    api.deleteNote(id)
                } catch (e: Exception) {
                    Log.e(TAG, "Deleting note $id on the backend failed", e)
                }
            }
        }
    }

    /**
     * Sends the note (its local audio uploaded first), then shares it. onError gets
     * NETWORK_ERROR_SYNC when the note did not reach the backend, else the share's status and
     * the server's answer.
     */
    fun notifyBackendNoteReady(id: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            // A missing note, for example one that was deleted or never saved, is also reported as
            // NETWORK_ERROR_SYNC.
            val note = localWrites.withLock { repository.getNote(id) }
            val sent = note != null && sendNote(note)
            if (!sent) return@launch onError("NETWORK_ERROR_SYNC")
            try {
                val response = api.shareNoteNotification(id)
                if (response.isSuccessful) {
                    // The note is read again under the lock, so edits saved since the earlier read
                    // are not overwritten by the older copy.
                    localWrites.withLock { repository.getNote(id)?.let { repository.save(it.copy(isShared = true)) } }
                    // This launches its own coroutine, so onSuccess runs without waiting for the
                    // new cooldown.
                    fetchShareFrequency()
                    onSuccess()
                } else {
                    // The message is the status code and the raw error body, for example "429 "
                    // followed by the server's text.
                    onError("${response.code()} ${response.errorBody()?.string().orEmpty()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Sharing note $id failed", e)
                onError("NETWORK_ERROR_SYNC")
            }
        }
    }

    /** The note with its local audio uploaded first; true when the backend took it. */
    private suspend fun sendNote(note: Note): Boolean = try {
        val audioUri = note.audioUri
        // Only URIs without an http or https prefix are uploaded. A content URI is replaced by the
        // upload's result, while an https URL is sent as is.
        val audioUrl = if (!audioUri.isNullOrBlank() && !audioUri.startsWith("http://") && !audioUri.startsWith("https://")) {
            repository.uploadAudioFile(audioUri)
        } else {
            audioUri
        }
        // Outcomes: null audio creates the note with no audio; a failed upload (null URL for a
        // non-null URI) returns false without calling createNote. On success the stored copy keeps
        // the uploaded URL in place of the local URI.
        val toSend = note.copy(audioUri = audioUrl)
        (audioUrl != null || audioUri == null) && api.createNote(toSend).isSuccessful.also { ok ->
            if (ok) localWrites.withLock { repository.save(toSend.copy(isSynced = true)) }
        }
    } catch (e: Exception) {
        Log.e(TAG, "Sending note ${note.id} failed", e)
        false
    }

    fun fetchShareFrequency() {
        viewModelScope.launch {
            try {
                val response = api.checkShareFrequency()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // canUploadNewNote and nextUploadDate are Compose state, so screens reading
                    // them recompose.
                    canUploadNewNote = body.canShare
                    // A null cooldownDays keeps the previous value.
                    body.cooldownDays?.let { _cooldownDays.value = it }
                    nextUploadDate = body.nextAllowedAt.orEmpty()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Share frequency check failed", e)
            }
        }
    }

    suspend fun checkRecipientPhoneVerified(phone: String): Boolean = try {
        // An unsuccessful response, a missing body or an exception all count as not verified.
        api.checkPhoneVerified(PhoneCheckRequest(phone)).body()?.verified == true
    } catch (e: Exception) {
        Log.e(TAG, "Recipient check failed", e)
        false
    }

    fun startPhoneVerification(phone: String, onCodeSent: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = api.startPhoneVerification(PhoneVerifyRequest(phone))
                if (response.isSuccessful) onCodeSent() else onError(errorText(response))
            } catch (e: Exception) {
                // An exception with no message is reported as "Network error".
                onError(e.message ?: "Network error")
            }
        }
    }

    fun confirmPhoneVerification(phone: String, code: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = api.confirmPhoneVerification(PhoneConfirmRequest(phone, code))
                // A successful response without a user goes to onError. Its error body is then
                // empty, so errorText yields "HTTP 200".
                val confirmed = response.body()?.user
                if (response.isSuccessful && confirmed != null) {
                    // The user is stored in authManager and in the Compose-backed field, which
                    // switches isPhoneVerified and recomposes the screens that read it.
                    authManager.updateUser(confirmed)
                    user = confirmed
                    onSuccess()
                } else {
                    onError(errorText(response))
                }
            } catch (e: Exception) {
                onError(e.message ?: "Network error")
            }
        }
    }

    /** The device's contacts with a number, normalised, to api/contacts/sync. */
    fun uploadContactsManually() {
        viewModelScope.launch {
            try {
                // Any failure is only logged; the caller receives no result.
                api.uploadContacts(ContactUploadRequest(repository.deviceContacts()))
            } catch (e: Exception) {
                Log.e(TAG, "Contacts upload failed", e)
            }
        }
    }

    /** The server's "message", else the HTTP status. */
    private fun errorText(response: Response<*>): String =
        runCatching { JSONObject(response.errorBody()?.string().orEmpty()).optString("message") }
            .getOrNull()?.takeIf { it.isNotBlank() } ?: "HTTP ${response.code()}"

    private companion object {
        const val TAG = "NotesViewModel"
    }
}
