/*
 * Converts a phone number to E.164 form with libphonenumber. A number without a country prefix is
 * resolved against a region taken from the SIM, then the network, then the device locale. Input
 * that is invalid or can't be parsed returns null instead of throwing.
 */
package com.sollafen.notes.util

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object PhoneUtils {

    fun normalizePhoneNumber(phoneNumber: String, context: Context): String? {
        val phoneUtil = PhoneNumberUtil.getInstance()
        val defaultRegion = getUserCountryCode(context)

        return try {
            val parsed = phoneUtil.parse(phoneNumber, defaultRegion)
            // parse accepts many numbers that aren't real, so validity is checked separately
            // before formatting.
            if (phoneUtil.isValidNumber(parsed)) {
                phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The locale country can be empty. In that case numbers without a + prefix fail to parse, and
     * normalizePhoneNumber returns null.
     */
    private fun getUserCountryCode(context: Context): String {
        // 1. SIM card region
        val sim = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val simIso = sim?.simCountryIso?.uppercase(Locale.ROOT)
        // The length check rejects empty codes, such as when no SIM is present.
        if (simIso?.length == 2) return simIso

        // 2. Network region
        val network = sim?.networkCountryIso?.uppercase(Locale.ROOT)
        if (network?.length == 2) return network

        // 3. Device locale fallback
        return Locale.getDefault().country.uppercase(Locale.ROOT)
    }
}
