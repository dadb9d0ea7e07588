package com.sollafen.notes

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsHomeSignedOut() {
        compose.onNodeWithText("Love Letter").assertIsDisplayed()
        compose.onNodeWithText("For Me").assertIsDisplayed()
        compose.onNodeWithText("My Letters").assertIsDisplayed()
        compose.onNodeWithText("Sign in to sync notes").assertIsDisplayed()
        compose.onNodeWithText("No shared love letters yet").assertIsDisplayed()
    }
}
