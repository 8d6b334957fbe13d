/*
 * Keeps a process-wide registry of activities keyed by a caller-supplied name, plus a parallel
 * list of those names, so screens can be looked up or closed as a group. Callers register with
 * addActivity and unregister with removeActivity. finishAll and finishAllExcept call finish on
 * each registered activity that is not already finishing, then prune the map. Keys are whatever
 * string the caller passes, while finishAllExcept compares against the runtime class's simple
 * name, so the two only match when callers register under that name.
 */
package com.ralbetra.park.foundation.util

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build

object ActivityCollector {

    const val TAG = "ActivityCollector"

    var activities: HashMap<String, Activity>? = HashMap()

    var names: ArrayList<String> = arrayListOf()

    fun addActivity(simpleName: String, activity: Activity) {
        // Adding a second time under the same name replaces the map entry but appends another copy
        // to names.
        activities!!.put(simpleName, activity)
        names.add(simpleName)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun containsActivity(name: String?): Boolean {
        return getActivity<Activity>(name) != null
    }

    fun <T : Activity?> getActivity(name: String?): T? {
        // An unknown or null name yields null, and the cast to T is unchecked.
        return activities!!.get(name) as T
    }

    fun removeActivity(simpleName: String, activity: Activity) {
        if (activities!!.containsValue(activity)) {
            activities!!.remove(simpleName)
        }
        if (names.contains(simpleName)) {
            names.remove(simpleName)
        }
    }

    fun finishAll() {
        activities?.let {
            if (it.size > 0) {
                it.forEach {
                    if (!it.value.isFinishing) {
                        it.value.finish()
                    }
                }
            }
        }
        activities!!.clear()
    }

    fun finishAllExcept(onlyActivityName: String) {
        activities?.let {
            if (it.size > 0) {
                it.forEach {
                    if (!it.value.isFinishing && it.value.javaClass.simpleName != onlyActivityName) {
                        it.value.finish()
                    }
                }
            }
        }
        // Only entries whose activity's class simple name equals onlyActivityName survive, and
        // names is then cut down to keys still present in the map.
        activities!!.entries.removeAll { it.value.javaClass.simpleName != onlyActivityName }
        names.retainAll { activities!!.containsKey(it) }
    }
}
