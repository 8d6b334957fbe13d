package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.shop.R
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem

/**
 * Picked images plus, while below maxImgCount, a trailing empty ImageItem that acts as the add
 * button.
 */
class ImagePickerAdapter(mContext: Context, maxImgCount: Int, data: List<ImageItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context: Context? = null
    private var showAddButton = false
    private var inflater: LayoutInflater
    private var maxCount: Int
    private var items = ArrayList<ImageItem>()
    var onItemClickListener: OnRecyclerViewItemClickListener? = null

    init {
        this.context = mContext;
        this.maxCount = maxImgCount;
        inflater = LayoutInflater.from(context);
        replaceData(data);
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPicHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPicHolder(holder as SelectedPicViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun createPicHolder(parent: ViewGroup, viewType: Int): SelectedPicViewHolder {
        val view = inflater.inflate(R.layout.business_item_image_view, parent, false)
        return SelectedPicViewHolder(view)
    }

    fun bindPicHolder(holder: SelectedPicViewHolder, position: Int) {
        holder.bind(position);
    }

    /**
     * Rebuilds the list and decides whether the add-button slot is shown. With maxCount 9 and 3
     * images the list has 4 items. With 9 images it has 9 and no slot. An empty list gives a
     * single slot. Input longer than maxCount is kept whole.
     */
    fun replaceData(data: List<ImageItem>) {
        if (items.size != 0) {
            items.clear()
        }
        items.addAll(data)
        // Append a placeholder item for the "add picture" button while below the limit
        if (itemCount < maxCount) {
            items.add(ImageItem())
            showAddButton = true
        } else {
            showAddButton = false
        }
        notifyDataSetChanged()
    }

    /**
     * Drops the trailing placeholder when present. That case returns a copy; otherwise the
     * adapter's own list is returned.
     */
    fun getSelectedPics(): List<ImageItem> {
        return if (showAddButton)
            ArrayList<ImageItem>(items.subList(0, items.size - 1))
        else
            items
    }

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * The holder is its own click listener for both the image and the delete icon.
     */
    inner class SelectedPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val imageView: ImageView
        private val deleteView: ImageView
        private var position: Int = 0

        init {
            imageView = itemView.findViewById(R.id.iv_img)
            deleteView = itemView.findViewById(R.id.iv_sub)
        }

        fun bind(position: Int) {
            imageView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            val item = items[position]
            // The last row is the placeholder only when showAddButton is set. Its ImageItem is
            // empty, so it gets the add drawable instead of a load.
            if (showAddButton && position == itemCount - 1) {
                imageView.setImageResource(R.drawable.business_my_idea_photo)
                // -1 tells the click listener that the add slot was tapped, not a real picture.
                this.position = -1
                deleteView.visibility = View.GONE
            } else {
                val loader = ImagePicker.getInstance().imageLoader;
                // context must be an Activity here, or the cast throws.
                loader.a(context as Activity, item.path, imageView, 0, 0);
                this.position = position
                deleteView.visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View?) {
            if (onItemClickListener != null)
                onItemClickListener!!.onItemClick(v, position)
        }
    }
}
