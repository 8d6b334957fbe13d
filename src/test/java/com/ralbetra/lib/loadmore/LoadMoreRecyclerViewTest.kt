/*
 * Runs LoadMoreRecyclerView under Robolectric with an adapter of 20 rows, each 200 px high, in a
 * 720x1280 frame. A listener counts loadMore calls. The tests check how many pages are asked for,
 * and the footer's text and visibility.
 */
package com.ralbetra.lib.loadmore

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.lib.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LoadMoreRecyclerViewTest {

    /**
     * count is a var so a test can grow the list as if a page had arrived; at 200 px a row, 20
     * rows make 4000 px, more than the 1280 px frame.
     */
    private class Rows(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 200 }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "row $position"
        }

        override fun getItemCount() = count
    }

    private lateinit var list: LoadMoreRecyclerView
    private val rows = Rows(20)
    private var pagesAsked = 0

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        list = LoadMoreRecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = rows
        list.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                pagesAsked++
            }
        })
        activity.setContentView(list)
        layout()
    }

    /**
     * Measures and lays out by hand with exact sizes, so row positions are settled before any
     * scroll.
     */
    private fun layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
    }

    /** A finger's scroll down to the end (a layout pass alone asks for nothing). */
    private fun scrollToEnd() {
        // With 20 rows this jumps to position 10; after layout, scrolling by 4000 px carries the
        // list to its last row.
        list.scrollToPosition(list.adapter!!.itemCount - 10)
        layout()
        list.scrollBy(0, 4000)
    }

    private val footerText get() = (list.getmLoadMoreView().footerView.findViewById<TextView>(R.id.tv_loading_msg)).text.toString()

    @Test
    fun reachingTheEndAsksForOnePageUntilItHasCome() {
        assertEquals(0, pagesAsked)
        scrollToEnd()
        // A second scroll while the first page is still pending must not ask again.
        scrollToEnd()
        assertEquals(1, pagesAsked)

        // A page arriving means adding rows, notifying, and then calling loadMoreComplete; only
        // after that may the next end-of-list scroll ask for another page.
        rows.count = 40
        rows.notifyDataSetChanged()
        list.loadMoreComplete()
        scrollToEnd()
        assertEquals(2, pagesAsked)
    }

    @Test
    fun nothingMoreToLoadStopsAskingAndSaysSo() {
        // With no more to load, reaching the end calls no listener and the footer stays visible
        // with the end message.
        list.setHasLoadMore(false)
        scrollToEnd()
        assertEquals(0, pagesAsked)
        assertEquals("没有更多了", footerText)
        assertEquals(View.VISIBLE, list.getmLoadMoreView().footerView.visibility)
    }

    @Test
    fun theFooterCanHideWhenTheFirstPageIsAll() {
        // The hide flag is set before setHasLoadMore(false), which then leaves the footer GONE.
        list.setNoLoadMoreHideViewFrist(true)
        list.setHasLoadMore(false)
        assertEquals(View.GONE, list.getmLoadMoreView().footerView.visibility)
    }
}
