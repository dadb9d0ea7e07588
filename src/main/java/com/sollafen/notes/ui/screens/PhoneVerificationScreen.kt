/*
 * Collects a phone number and a one-time code and hands both to callbacks supplied by the caller;
 * the screen does no network work itself. The phone, code, codeSent and error values survive
 * recreation through rememberSaveable. "Send code" passes the trimmed number to onSendCode with
 * two callbacks: one sets codeSent, which reveals the code field and Confirm, and one writes
 * error. Confirm passes the number and code to onConfirmCode in the same way. The screen moves to
 * its verified view only when the caller changes isPhoneVerified; the success callbacks passed
 * here never do that.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sollafen.notes.ui.theme.PaperBackground
import com.sollafen.notes.ui.theme.PrimaryAccent

/**
 * Two steps: send a code to the phone, then confirm it. Once isPhoneVerified is true only the
 * verified state and Done are shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneVerificationScreen(
    onBack: () -> Unit,
    onSendCode: (String, () -> Unit, (String) -> Unit) -> Unit,
    onConfirmCode: (String, String, () -> Unit, (String) -> Unit) -> Unit,
    onDone: () -> Unit,
    isPhoneVerified: Boolean,
    userPhone: String?
) {
    // The initial value is read only on the first composition, so a null userPhone starts the
    // field as "". Later changes to userPhone do not reset the field; the effect below handles
    // that case.
    var phone by rememberSaveable { mutableStateOf(userPhone.orEmpty()) }
    var code by rememberSaveable { mutableStateOf("") }
    // Nothing on this screen sets codeSent back to false. Once a code has been sent, editing the
    // number keeps the code field visible, and Confirm then sends the edited number.
    var codeSent by rememberSaveable { mutableStateOf(false) }
    // A single error slot serves the local checks and both callbacks of both steps, so whichever
    // writes last is the message shown.
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Fills the field when the user's phone arrives after the first composition, unless typed into.
    LaunchedEffect(userPhone) { if (phone.isBlank() && userPhone != null) phone = userPhone }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Verify phone") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(PaperBackground)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The verified view replaces every input control. The saved phone, code and error
            // values stay in memory but are not displayed.
            if (isPhoneVerified) {
                Text("Your phone is verified", style = MaterialTheme.typography.titleMedium, color = PrimaryAccent)
                // This shows the userPhone parameter, not the typed field, so it reflects what the
                // caller reports. A null or blank value hides the line.
                if (!userPhone.isNullOrBlank()) {
                    Text(userPhone, style = MaterialTheme.typography.bodyLarge)
                }
                Button(
                    onClick = onDone,
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
                ) { Text("Done") }
            } else {
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Phone number") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )
                // The button is never disabled while a request is pending, so each tap calls
                // onSendCode again.
                Button(
                    onClick = {
                        // A blank number is refused here and never reaches onSendCode.
                        if (phone.isBlank()) {
                            error = "Enter your phone number"
                        } else {
                            error = null
                            // The number is trimmed, so " 5551234 " is sent as "5551234". The two
                            // lambdas only write local state, so they can be called later from a
                            // coroutine.
                            onSendCode(phone.trim(), { codeSent = true }, { error = it })
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
                ) { Text("Send code") }

                if (codeSent) {
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Verification code") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                    )
                    // A blank code is refused here and never reaches onConfirmCode.
                    Button(
                        onClick = {
                            // The view model updates isPhoneVerified on success, which switches
                            // this screen to the verified state.
                            if (code.isBlank()) {
                                error = "Enter the code"
                            } else {
                                error = null
                                // The number is trimmed again from the current field. It matches
                                // the number the code was sent to only if the field was not edited
                                // in between.
                                onConfirmCode(phone.trim(), code.trim(), { error = null }, { error = it })
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
                    ) { Text("Confirm") }
                }

                // Errors appear below every control, and only while the phone is unverified.
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
