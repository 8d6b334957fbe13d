/*
 * Templates a fragment: onCreate passes arguments to onArgumentsBundle, then onCreateView inflates
 * layoutId and calls initWidget before initData, all optional hooks.
 */
package com.ralbetra.park.business.frame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class RootFragment : Fragment() {

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onArgumentsBundle(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(layoutId, container, false)
        initWidget(view)
        initData()
        return view
    }

    open fun onArgumentsBundle(bundle: Bundle?) {

    }

    open fun initWidget(view: View) {

    }

    open fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
