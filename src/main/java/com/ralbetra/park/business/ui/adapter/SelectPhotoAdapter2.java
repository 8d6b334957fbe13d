/*
 * Drives a RecyclerView grid of picked photos and videos followed by one trailing "add" tile, and
 * supports deleting and drag-reordering items. The backing list is the caller's own list, held by
 * reference; getItemCount adds one for the add tile, and getItemViewType gives that tile the last
 * position. Clicks, deletes and drag starts go out through three listeners set by the owner, and
 * these must be set before the user interacts. Drag moves are applied to this list and also to the
 * hosting GoodsManagerActivity's result list, so the adapter's context must be that activity.
 */
package com.ralbetra.park.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralbetra.park.business.R;
import com.ralbetra.park.business.data.bean.PhotoBean;
import com.ralbetra.park.business.ui.adapter.helper.ItemTouchHelperAdapter;
import com.ralbetra.park.business.ui.adapter.helper.OnStartDragListener;
import com.ralbetra.park.business.ui.shop.GoodsManagerActivity;
import com.ralbetra.park.foundation.util.ScreenUtil;
import com.ralbetra.park.publicview.utils.GlideImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter so an ItemTouchHelper callback can forward moves and
 * dismissals to onItemMove and onItemDismiss.
 */
public class SelectPhotoAdapter2 extends RecyclerView.Adapter<SelectPhotoAdapter2.ImgViewHolder> implements ItemTouchHelperAdapter {
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_FOOTER_ADD = 2;
    private Context mContext;
    private List<PhotoBean> mData;
    private OnClickListener mOnClickListener;
    private OnDeleteClickItem mOnDeleteClickItem;

    public interface OnClickListener {
        void onItemClick(int position, PhotoBean bean);
    }

    public interface OnDeleteClickItem{
        void itemDeleteClick(int position, PhotoBean bean);
    }

    /**
     * Receives the holder when a long-pressed photo is touched again, so the owner can start the
     * ItemTouchHelper drag.
     */
    private OnStartDragListener mDragStartListener;

    public SelectPhotoAdapter2(Context context,List<PhotoBean> data,OnStartDragListener listener) {
        mContext = context;
        mData = data;
        mDragStartListener = listener;
    }

    /**
     * Holder for a photo cell; AddViewHolder extends it, so one adapter type can return both
     * kinds.
     */
    class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView videoIcon;
        RelativeLayout imgLayout;
        ImageView deleteButton;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);
            imgLayout=itemView.findViewById(R.id.rl_img);
            photo = itemView.findViewById(R.id.iv_photo);
            deleteButton=itemView.findViewById(R.id.iv_delete);
            videoIcon=itemView.findViewById(R.id.iv_video);
        }


    }

    /**
     * The add tile's click listener from this constructor is replaced in onBindViewHolder by one
     * that passes the bound position; both report a null bean.
     */
    class AddViewHolder extends ImgViewHolder {
        ImageView imageView;
        RelativeLayout addLayout;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            addLayout = itemView.findViewById(R.id.rl_add);
            if (addLayout != null) {
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty list this reports position 0; with three photos it reports
                        // 4.
                        int position = 0;
                        if (mData.size() == 0) {
                            position = 0;
                        } else {
                            position = mData.size() + 1;
                        }
                            mOnClickListener.onItemClick(position, null);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public ImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the two constants is also given a photo cell.
        if (viewType == ITEM_TYPE_NORMAL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.business_item_photo, null, false);
            ImgViewHolder imgViewHolder = new ImgViewHolder(view);
            return imgViewHolder;
        } else if (viewType == ITEM_TYPE_FOOTER_ADD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.business_item_image_view, null);
            AddViewHolder AddViewHolder = new AddViewHolder(view);
            return AddViewHolder;
        } else {
            View imgView = LayoutInflater.from(mContext).inflate(R.layout.business_item_photo, null, false);
            ImgViewHolder imgViewHolder = new ImgViewHolder(imgView);
            return imgViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImgViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {

            // Photo positions run from 0 to mData.size() - 1; the add tile sits at mData.size()
            // and is handled in the other branch.
            PhotoBean photoBean = mData.get(position);
            // typeFrom 1 loads imgUrl as a local file path; other sources load a URL containing
            // "http" as is and turn any other value into a URL through getUrl.
            if (photoBean.getTypeFrom()==1){
                Glide.with(mContext).load(new File(photoBean.getImgUrl())).into(holder.photo);
            }else {
                if (photoBean.getImgUrl().contains("http")){
                    new GlideImageLoader().loadCenterCrop(mContext, photoBean.getImgUrl(), holder.photo, R.mipmap.business_mrt_list_goods);
                }else {
                    new GlideImageLoader().loadCenterCrop(mContext, getUrl(photoBean.getImgUrl()), holder.photo, R.mipmap.business_mrt_list_goods);
                }
            }
            // type 1 hides the video icon; any other type shows it over the thumbnail.
            if (photoBean.getType()==1){
                holder.videoIcon.setVisibility(View.GONE);
            }else {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps the position from this bind, so a click reports where the
                    // item was when it was last bound.
                    mOnClickListener.onItemClick(position, photoBean);
                }
            });
            // A long press does not start the drag itself; it installs a one-time touch listener
            // so the next ACTION_DOWN on the photo calls onStartDrag.
            holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 长按后，下一次按下时开始拖拽
                    holder.photo.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (MotionEventCompat.getActionMasked(motionEvent)
                                    == MotionEvent.ACTION_DOWN) {
                                mDragStartListener.onStartDrag(holder);
                            }
                            // The touch listener removes itself after the first event of any kind,
                            // so exactly one touch is checked after each long press.
                            holder.photo.setOnTouchListener(null);
                            // Returning false lets the photo view go on with its own handling of
                            // the event.
                            return false;
                        }
                    });
                    return false;
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The owner is told before removal, so the callback still sees the bean in the
                    // shared list; notifyDataSetChanged then rebinds every cell, which moves the
                    // add tile and refreshes the positions held by the listeners.
                    mOnDeleteClickItem.itemDeleteClick(position,photoBean);
                    mData.remove(photoBean);
                    notifyDataSetChanged();
                }
            });
            // Every cell, and the add tile below, is fixed at 85 by 85 dp, converted to pixels for
            // the current screen density.
            holder.imgLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.INSTANCE.dp2px(mContext,85.0F),ScreenUtil.INSTANCE.dp2px(mContext,85.0F)));
        } else if (getItemViewType(position) == ITEM_TYPE_FOOTER_ADD) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onItemClick(position, null);
                }
            });
            addViewHolder.addLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.INSTANCE.dp2px(mContext,85.0F),ScreenUtil.INSTANCE.dp2px(mContext,85.0F)));
        }
    }

    /**
     * 获取 图片、视频地址
     */
    public String getUrl(String key) {
        if ("prd".equals("uat1")) {
            return " https://storage-staging.example/uat/" + key;
        }
        return "https://image-cdn.example/" + key;
    }

    /**
     * One extra item for the add tile: three photos give a count of 4, and an empty list still
     * shows the add tile alone.
     */
    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return ITEM_TYPE_FOOTER_ADD;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Swaps both lists at the same indexes so the activity's result list keeps the on-screen
     * order, then has the activity refresh its own adapter.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        Collections.swap(((GoodsManagerActivity)mContext).getReulstList(), fromPosition, toPosition);
        ((GoodsManagerActivity)mContext).notifyAdapter();
        return false;
    }

    /**
     * Removes only from this adapter's list, which the owner also holds by reference, and animates
     * the removal.
     */
    @Override
    public void onItemDismiss(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnDeleteClickItem(OnDeleteClickItem onDeleteClickItem) {
        mOnDeleteClickItem = onDeleteClickItem;
    }

    /**
     * Returns the live list, so changes made by the caller show up here once the adapter is
     * notified.
     */
    public List<PhotoBean> getData(){
        return mData;
    }
}
