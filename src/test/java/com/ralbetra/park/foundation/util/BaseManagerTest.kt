/*
 * Under Robolectric, checks that BaseManager stores the session in its preferences. clearUserData
 * drops the token, name and cached mobile but keeps the user's city.
 */
package com.ralbetra.park.foundation.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseManagerTest {

    @Test
    fun theSessionIsKeptInPreferencesUntilCleared() {
        BaseManager.token = "abc"
        BaseManager.userName = "Li"
        BaseManager.userCity = "杭州"
        BaseManager.cachedUserMobile = "13800000001"
        assertTrue(BaseManager.hasToken())
        // Reading the "Token" key straight from the preferences shows the token was stored there,
        // not only held in memory.
        assertEquals("abc", BaseManager.sharePreference.getString("Token", ""))

        BaseManager.clearUserData()

        assertFalse(BaseManager.hasToken())
        assertEquals("", BaseManager.userName)
        assertEquals("", BaseManager.cachedUserMobile)
        assertEquals("杭州", BaseManager.userCity)
    }
}
