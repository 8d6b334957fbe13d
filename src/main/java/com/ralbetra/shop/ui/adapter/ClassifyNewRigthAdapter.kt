/*
 * Shows the right-hand pane of a category screen as titled sections, each with its own nested
 * RecyclerView of entries. getItemViewType picks a layout from each section's id,
 * onCreateViewHolder inflates the matching holder, and each bind sets the title, builds a layout
 * manager and child adapter from getRightVOList, and wires the child's click callback. A click in
 * either kind of section starts NewListClassifyActivity with the entry's image URL, title and id,
 * then records the click with BuryPointUtils and a UMeng event.
 */
package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ClassifyTitleBean
import com.ralbetra.shop.ui.classify.NewListClassifyActivity

class ClassifyNewRigthAdapter(context: Context, list: List<ClassifyTitleBean>) : CommonRecyclerAdapter<ClassifyTitleBean>(context, list) {
    /**
     * View-type codes returned by getItemViewType: 0 selects the two-column grid holder, 1 the
     * single-column list holder.
     */
    private var type2ViewType = 0
    private val type1ViewType = 1
    private var onItemClick: OnItemClick? = null
    private val tag = "ClassifyNewRigthAdapter"


    /**
     * The grid layout is inflated only for code 0; every other code, including 1, gets the list
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<ClassifyTitleBean> {
        if (viewType == type2ViewType)
            return ClassifyType2Hodler(mInflater!!.inflate(R.layout.item_classify_list_type2, parent, false))
        else
            return ClassifyType1Hodler(mInflater!!.inflate(R.layout.item_classify_list_type1, parent, false))

    }

    inner class ClassifyType1Hodler : CommonRecyclerHolder<ClassifyTitleBean> {
        constructor(itemView: View) : super(itemView)

        /**
         * Runs on every bind, including when a recycled holder is reused, so the nested
         * RecyclerView gets a new layout manager and child adapter each time instead of keeping
         * the entries of the section it showed before.
         */
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<ClassifyTitleBean>) {

            val bean = datas[position]

            itemView.findViewById<TextView>(R.id.tv_title_one).text = bean.categoryName
            val gl = LinearLayoutManager(mContext)
            itemView.findViewById<RecyclerView>(R.id.rv_list_type1).layoutManager = gl
            val adapter = ClassifyAdapter(mContext!!, bean.getRightVOList())
            itemView.findViewById<RecyclerView>(R.id.rv_list_type1).adapter = adapter
            adapter.setOnItemClickListener(object : ClassifyAdapter.OnItemClick {
                override fun onItemClick(position: Int, imgUrl: String, title: String, id: Int) {
                    // mContext is cast to Activity to start the screen, so this adapter must
                    // be created with an Activity context.
                    val intent = Intent(mContext, NewListClassifyActivity::class.java)
                    intent.putExtra("imgUrl", imgUrl)
                    // The type extra comes from the section title: 1 for "风格", 2 for "空间", and for
                    // any other title no type extra is put at all.
                    if (bean.categoryName.equals("风格"))
                        intent.putExtra("type", 1)
                    else if (bean.categoryName.equals("空间"))
                        intent.putExtra("type", 2)
                    intent.putExtra("title", title)
                    intent.putExtra("", id)
                    (mContext as Activity).startActivity(intent)
                    // Tracking runs after startActivity, with the entry id turned into a string;
                    // the grid holder sends the same two events.
                    BuryPointUtils.trackClick(mContext!!,  "APP分类页/点击分类","8816","" + id.toString(),"",title)
                    val hashMap = HashMap<String,Any>()
                    hashMap["ids"] = id
                    hashMap["title"] = title
                    UMengEventUtils.sendEvent(mContext!!, "um0071",hashMap)
                }

            })
        }

    }

    inner class ClassifyType2Hodler : CommonRecyclerHolder<ClassifyTitleBean> {
        constructor(itemView: View) : super(itemView)

        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<ClassifyTitleBean>) {
            var bean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_title_double).text = bean.categoryName
            var gl = GridLayoutManager(mContext, 2)
            itemView.findViewById<RecyclerView>(R.id.rv_list_type2).layoutManager = gl
            var adapter = ClassifyRightAdapter(mContext!!, bean.getRightVOList())
            itemView.findViewById<RecyclerView>(R.id.rv_list_type2).adapter = adapter
            adapter.setOnItemClick(object : ClassifyRightAdapter.OnItemClick {
                override fun onItemClick(position: Int, imgUrl: String, title: String, id: Int) {
                    val intent = Intent(mContext, NewListClassifyActivity::class.java)
                    intent.putExtra("imgUrl", imgUrl)
                    // Grid sections always send type 3, whatever their title, unlike the list
                    // holder, which derives the type from the title.
                    intent.putExtra("type", 3)
                    intent.putExtra("title", title)
                    intent.putExtra("", id)
                    (mContext as Activity).startActivity(intent)
                    BuryPointUtils.trackClick(mContext!!,  "APP分类页/点击分类","8816","" + id.toString(),"",title)
                    val hashMap = HashMap<String,Any>()
                    hashMap["ids"] = id
                    hashMap["title"] = title
                    UMengEventUtils.sendEvent(mContext!!, "um0071",hashMap)
                }
            })
            Log.e(tag, "itemHeigth = ${itemView.height}")
        }

    }

    /**
     * Sections with id 2 or 3 use the single-column list and every other id uses the grid; for
     * example id 3 returns 1 and is bound by ClassifyType1Hodler, while id 5 returns 0 and gets
     * ClassifyType2Hodler.
     */
    override fun getItemViewType(position: Int): Int {

        return if (getData()!![position].getId() == 3 || getData()!![position].getId() == 2) type1ViewType else type2ViewType
    }

    interface OnItemClick {
        fun onItemClick(position: Int, imgUrl: String, title: String, id: Int)
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }
}
