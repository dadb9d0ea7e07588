/*
 * Drives MainActivity end to end under Robolectric against the shared TestBackend. The first test
 * checks the signed-out Home screen. The second runs one long signed-in journey where each step
 * depends on what the step before left on screen and in the auth_prefs preferences. In that
 * journey the test installs its routes, signs in, answers the permission prompts in order, forces
 * a sync failure and then completes phone verification. Its waits pump Compose snapshot notices
 * and the main looper so that backend answers can reach the UI.
 */
package com.sollafen.notes

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sollafen.notes.stubs.LocalGoogleAccountProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * No sign-in step runs here, so Home is expected in its signed-out form, with the sign-in
     * prompt and the empty shared-list placeholder.
     */
    @Test
    fun startShowsHomeSignedOut() {
        compose.onNodeWithText("Love Letter").assertIsDisplayed()
        compose.onNodeWithText("For Me").assertIsDisplayed()
        compose.onNodeWithText("My Letters").assertIsDisplayed()
        compose.onNodeWithText("Sign in to sync notes").assertIsDisplayed()
        compose.onNodeWithText("No shared love letters yet").assertIsDisplayed()
    }

    @Test
    fun signInSyncErrorAndPhoneVerificationFromHome() {
        // The route lambda reads this var on each request, so setting it to 500 later fails the
        // next shared-with-me call without replacing the dispatcher, which would also clear the
        // recorded requests.
        var sharedStatus = 200
        // A JSON fragment shared by the login and confirm answers, so both describe the same user
        // and differ only in phone and phone_verified.
        val user = """"id":1,"name":"Ann","email":"ann@example.com""""
        TestBackend.answer { _, path, _ ->
            when (path) {
                "/api/auth/google" -> TestBackend.json("""{"token":"tok-1","user":{$user,"phone":null,"phone_verified":false}}""")
                "/api/notes/shared-with-me" -> TestBackend.json(
                    """{"current_page":1,"data":[],"last_page":1,"next_page_url":null,"total":0}""", sharedStatus)
                "/api/notes/share-frequency" -> TestBackend.json("""{"can_share":true,"message":null}""")
                "/api/phone/verify" -> TestBackend.json("""{"message":"sent"}""")
                "/api/phone/verify/confirm" -> TestBackend.json(
                    """{"message":"ok","user":{$user,"phone":"+15550100","phone_verified":true}}""")
                else -> null
            }
        }
        // The auth_prefs preferences are read directly to see what sign-in and verification stored
        // under auth_token and auth_user.
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
        LocalGoogleAccountProvider.install(context)
        // waitUntil alone does not run the main looper, where Retrofit's answers resume, nor send
        // the snapshot notices that a snapshotFlow waits on (an earlier test's may be lost).
        fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
            // The order matters: pending snapshot changes are announced first, then the looper
            // runs posted callbacks, and only then is the condition read. waitUntil fails after 10
            // seconds.
            Snapshot.sendApplyNotifications(); shadowOf(Looper.getMainLooper()).idle(); condition()
        }
        // Counts every matching node instead of asserting on one, so duplicate texts do not throw
        // while waiting.
        fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

        // Sign-in from Home: the id token goes to the backend, its token is kept and For Me opens.
        compose.onNodeWithText("For Me").assertIsNotEnabled()
        // Sign-in finishes asynchronously, so the stored token, not the click, marks when it is
        // done.
        compose.onNodeWithText("Sign in").performClick()
        waitFor { prefs.getString("auth_token", null) == "tok-1" }
        // requests holds every request since answer was called, so the first one to the Google
        // auth path is the login, and its JSON body must carry a non-blank id_token.
        val login = TestBackend.requests.first { it.requestUrl!!.encodedPath == "/api/auth/google" }
        assertTrue(JSONObject(login.body.readUtf8()).getString("id_token").isNotBlank())
        compose.onNodeWithText("For Me").assertIsEnabled()

        // Contacts are asked first; notifications only after that answer, as Android refuses a
        // second request while one is pending.
        val activity = shadowOf(compose.activity)
        // The contacts prompt comes some time after sign-in, so the test waits for any recorded
        // request before inspecting it.
        waitFor { activity.lastRequestedPermission != null }
        val contacts = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), contacts.requestedPermissions.toList())
        // Denying contacts ends the pending request, and the notification prompt is then expected
        // as the next recorded request.
        compose.activity.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { activity.lastRequestedPermission.requestedPermissions.toList() == listOf(Manifest.permission.POST_NOTIFICATIONS) }

        // A 500 on sync reaches Home's snackbar through the interceptor and SyncState.
        sharedStatus = 500
        // The Sync button causes a fresh shared-with-me call, which now gets the 500.
        compose.onNodeWithContentDescription("Sync").performClick()
        waitForText("Server error occurred. Please try again.")

        // Phone verification from the Verify banner; a blank number sends nothing.
        compose.onNodeWithText("Verify").performClick()
        // Clicking Send code with the number still empty must show the hint below and must not
        // reach the backend.
        compose.onNodeWithText("Send code").performClick()
        compose.onNodeWithText("Enter your phone number").assertIsDisplayed()
        assertTrue(TestBackend.requests.none { it.requestUrl!!.encodedPath == "/api/phone/verify" })
        compose.onNodeWithText("Phone number").performTextInput("+15550100")
        compose.onNodeWithText("Send code").performClick()
        // The code field appears only after the send request succeeds, so its label serves as the
        // wait condition.
        waitForText("Verification code")
        compose.onNodeWithText("Verification code").performTextInput("123456")
        compose.onNodeWithText("Confirm").performClick()
        waitForText("Your phone is verified")
        val confirm = TestBackend.requests.first { it.requestUrl!!.encodedPath == "/api/phone/verify/confirm" }
        // The confirm call must carry the token kept from sign-in as a Bearer header.
        assertEquals("Bearer tok-1", confirm.getHeader("Authorization"))
        val sent = JSONObject(confirm.body.readUtf8())
        assertEquals("+15550100" to "123456", sent.getString("phone") to sent.getString("code"))
        // The user stored as JSON under auth_user is replaced by the confirmed user from the
        // response.
        assertTrue(JSONObject(prefs.getString("auth_user", null)!!).getBoolean("phone_verified"))
        compose.onNodeWithText("Done").performClick()
        // After Done, Home is back and the banner for unverified users is gone.
        waitForText("Love Letter")
        compose.onNodeWithText("Verify phone to see all notes").assertDoesNotExist()
        // Verified and allowed to share: the FAB now opens the editor.
        compose.onNodeWithContentDescription("Create Note").performClick()
        // New note is the editor's heading, so seeing it shows the FAB was allowed to open the
        // editor.
        waitForText("New note")
    }
}
