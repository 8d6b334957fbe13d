/*
 * Shows a static screen: onCreateView only inflates the live layout with the container as parent
 * but without attaching it, and the fragment adds no other behaviour.
 */
package com.ralbetra.park.business.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ralbetra.park.business.R

class LiveFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.business_fragment_live, container, false)
    }



}
