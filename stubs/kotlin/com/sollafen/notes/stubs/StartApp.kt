/*
 * The start command's launcher, not a test: runs MainActivity on the Robolectric host (the app's
 * host on these machines) against the server that "notes.baseUrl" names, prints what Home holds,
 * signs in with the local Google account stand-in, prints Home again and saves a PNG of it.
 * Run only by name (README): surefire's default includes do not match it.
 */
package com.sollafen.notes.stubs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sollafen.notes.MainActivity
import java.io.File
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("== Home (signed out), server ${System.getProperty("notes.baseUrl")}\n" + compose.onRoot().printToString())
        LocalGoogleAccountProvider.install(compose.activity)
        compose.onNodeWithText("Sign in").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("For Me") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitForIdle()
        println("== Home (signed in)\n" + compose.onRoot().printToString())
        val png = File("target/home.png")
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screen saved to ${png.absolutePath}")
    }
}
