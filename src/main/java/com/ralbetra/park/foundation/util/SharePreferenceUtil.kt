/*
 * Wraps one SharedPreferences file with typed read and write helpers; each write opens a fresh
 * editor, commits it synchronously on the calling thread and ignores the success result. The file
 * is industrialPark in private mode unless a name is given.
 */
package com.ralbetra.park.foundation.util

import android.content.Context
import android.content.SharedPreferences

import java.util.HashSet

class SharePreferenceUtil {
    private val spName = "industrialPark"
    var sharedPref: SharedPreferences

    constructor(context: Context) {
        sharedPref = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * Delegates to the primary constructor, which first opens the default file; sharedPref is then
     * replaced with the named one.
     */
    constructor(context: Context, spName: String) : this(context) {
        this.sharedPref = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun putString(KEY_NAME: String, value: String?) {
        val editor = sharedPref.edit()
        editor.putString(KEY_NAME, value)
        editor.commit()
    }

    fun putInt(KEY_NAME: String, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(KEY_NAME, value)
        editor.commit()
    }

    fun putFloat(KEY_NAME: String, value: Float) {
        val editor = sharedPref.edit()
        editor.putFloat(KEY_NAME, value)
        editor.commit()
    }

    fun putBoolean(KEY_NAME: String, value: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_NAME, value)
        editor.commit()
    }

    fun getString(KEY_NAME: String, default: String): String {
        return sharedPref.getString(KEY_NAME, default).toString()
    }

    fun getInt(KEY_NAME: String, defaultValue: Int): Int {
        return sharedPref.getInt(KEY_NAME, defaultValue)
    }

    fun getFloat(KEY_NAME: String, defaultValue: Float): Float {
        return sharedPref.getFloat(KEY_NAME, defaultValue)
    }

    fun getBoolean(KEY_NAME: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(KEY_NAME, defaultValue)
    }

    //添加set
    fun addToStringSet(KEY_NAME: String, value: String) {
        val editor = sharedPref.edit()
        // Copies the stored set before adding, so the instance held by SharedPreferences is not
        // changed in place; adding a value already present leaves the set as it was.
        val set = HashSet(getStringSet(KEY_NAME))
        set.add(value)
        editor.putStringSet(KEY_NAME, set)
        editor.commit()
    }

    fun getStringSet(KEY_NAME: String): HashSet<String> {
        // A missing key returns a new empty HashSet.
        return sharedPref.getStringSet(KEY_NAME, HashSet()) as HashSet<String>
    }

    fun clear() {
        val editor = sharedPref.edit()
        // Removes every key in this file, not just the ones written through these helpers.
        editor.clear()
        editor.commit()
    }

    fun remove(KEY_NAME: String) {
        val editor = sharedPref.edit()
        editor.remove(KEY_NAME)
        editor.commit()
    }
}
