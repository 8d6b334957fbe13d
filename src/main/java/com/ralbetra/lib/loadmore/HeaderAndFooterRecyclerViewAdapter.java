/*
 * Wraps an inner RecyclerView adapter and places header views before its items and footer views
 * after them, shifting inner positions by the header count. getItemViewType issues reserved
 * negative view types for header and footer rows and records them. onCreateViewHolder uses those
 * records to wrap the stored view in a plain holder and sends every other type to the inner
 * adapter. A data observer forwards the inner adapter's change notices with the header offset
 * added. Click listeners and full-span layout for grid managers are applied during binding, so
 * setLayoutManager should be given the RecyclerView's manager.
 */
package com.ralbetra.lib.loadmore;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // header view types are position + headerTypeBase; footer view types map back to an index via footerTypeBase
    private static final int headerTypeBase = Integer.MIN_VALUE;
    private static final int footerTypeBase = Integer.MIN_VALUE + 1;

    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * The type lists only grow in this class; a type once issued stays recognized by
     * onCreateViewHolder after its view is removed.
     */
    private ArrayList<Integer> headerViewTypes = new ArrayList<>();
    private ArrayList<Integer> footerViewTypes = new ArrayList<>();

    /**
     * Written only in getItemViewType and returned at once; it holds the most recently issued
     * header type.
     */
    private int lastHeaderType;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    /**
     * A null adapter is ignored. The old adapter's rows are reported removed and its observer
     * unregistered before the swap, so the RecyclerView sees the old count go and the new count
     * arrive.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (adapter != null) {
            if (adapter instanceof RecyclerView.Adapter) {
                if (innerAdapter != null) {
                    notifyItemRangeRemoved(getHeadersCount(), innerAdapter.getItemCount());
                    innerAdapter.unregisterAdapterDataObserver(dataObserver);
                }

                innerAdapter = adapter;
                innerAdapter.registerAdapterDataObserver(dataObserver);
                notifyItemRangeInserted(getHeadersCount(), innerAdapter.getItemCount());
            } else {
                throw new RuntimeException("A RecyclerView.Adapter is Need");
            }
        }
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Every later position shifts, so the whole list is refreshed instead of a single removal
     * being reported.
     */
    public boolean removeHeaderView(View v) {
        if (headerViews.contains(v)) {
            headerViews.remove(v);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no footers; getFirstHeaderView does the same
     * when there are no headers.
     */
    public View getLastFooterView() {
        return footerViews.get(footerViews.size() - 1);
    }

    public View getFirstHeaderView() {
        return headerViews.get(0);
    }

    public boolean removeFooterView(View v) {
        if (footerViews.contains(v)) {
            footerViews.remove(v);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Rows are laid out as headers, then inner items, then footers.
     */
    @Override
    public int getItemCount() {
        if (innerAdapter != null) {
            return getHeadersCount() + getFootersCount() + innerAdapter.getItemCount();
        } else {
            return getHeadersCount() + getFootersCount();
        }
    }


    @Override
    public long getItemId(int position) {
        // Only inner rows report the inner adapter's id, shifted back by the header count; header
        // and footer rows give -1.
        int realItemCount = getHeadersCount();
        if (footerViews != null && position >= realItemCount) {
            int location = position - realItemCount;
            if (location < innerAdapter.getItemCount())
                return innerAdapter.getItemId(location);
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int realItemCount = getHeadersCount();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = this.innerAdapter;

        // -2 is returned only when there is no inner adapter and no header or footer.
        if (adapter != null || getItemCount() > 0) {
            int adapterCount = adapter != null ? adapter.getItemCount() : 0;
            if (position < realItemCount) {
                lastHeaderType = position + headerTypeBase;
                if (!headerViewTypes.contains(lastHeaderType))
                    headerViewTypes.add(lastHeaderType);
                return lastHeaderType;
            } else if (position >= realItemCount && position < realItemCount + adapterCount) {
                int type = this.innerAdapter.getItemViewType(position - realItemCount);
                // Inner types must be above Integer.MIN_VALUE plus the header count so they cannot
                // equal a header type; with 3 headers, any inner type up to MIN_VALUE + 3 throws.
                if (type > realItemCount + headerTypeBase) {
                    return type;
                } else {
                    throw new IllegalArgumentException("your adapter's return value of getItemViewType() must > (Integer.MinValue + your headersCount)");
                }
            } else {
                // Since position - MAX_VALUE equals position + footerTypeBase, with 2 headers and
                // 5 items the first footer at position 7 gets MIN_VALUE + 3. onCreateViewHolder
                // maps that back to MIN_VALUE + 3 - 2 - (MIN_VALUE + 1) = index 0.
                int footerType = position - Integer.MAX_VALUE - adapterCount;
                if (!footerViewTypes.contains(footerType))
                    footerViewTypes.add(footerType);
                return footerType;
            }
        } else {
            return -2;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Forwarded only to the inner adapter, so one must be set before this is called.
        innerAdapter.setHasStableIds(hasStableIds);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders are created even without an inner adapter; unknown types with
        // no inner adapter yield null.
        if (innerAdapter != null || headerViewTypes.contains(viewType) || footerViewTypes.contains(viewType)) {
            if (headerViewTypes.contains(viewType)) {
                // viewType - headerTypeBase is the header's position. Header holders are marked
                // not recyclable, so each header view stays in its own holder.
                RecyclerHeaderViewHolder holder = new RecyclerHeaderViewHolder(headerViews.get(viewType - headerTypeBase));
                holder.setIsRecyclable(false);
                return holder;
            } else if (footerViewTypes.contains(viewType)) {
                RecyclerHeaderViewHolder holder = new RecyclerHeaderViewHolder(footerViews.get(viewType - getHeadersCount() - footerTypeBase));
                return holder;
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        return null;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header and footer holders wrap ready-made views, so binding them only adjusts span.
        // Without an inner adapter nothing is bound.
        if (innerAdapter != null) {
            if (position >= getHeadersCount() && position < getHeadersCount() + innerAdapter.getItemCount()) {
                innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
                if (itemClickListener != null) {
                    // Listeners are set on every bind and replace the ones from the previous bind
                    // of this holder.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time and passed relative to the
                            // inner adapter.
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition != RecyclerView.NO_POSITION)
                                itemClickListener.onItemClick(holder, adapterPosition - getHeadersCount());
                        }
                    });
                }
                if (itemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            int adapterPosition = holder.getAdapterPosition();
                            // Returning false leaves the long press unconsumed while the holder
                            // has no adapter position.
                            if (adapterPosition == RecyclerView.NO_POSITION)
                                return false;
                            return itemLongClickListener.onItemLongClick(holder, adapterPosition - getHeadersCount());
                        }
                    });
                }
                return;
            }
            // The span lookup is installed whenever a header or footer row is bound; with a span
            // count of 3, headers and footers take all 3 spans and inner items take 1.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) layoutManager;
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isHeaderPosition(position) || isFooterPosition(position)) ? manager.getSpanCount() : 1;
                    }
                });
            } else if (layoutManager instanceof StaggeredGridLayoutManager && (isHeaderPosition(position) || isFooterPosition(position))) {
                ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
                if (p != null && p instanceof StaggeredGridLayoutManager.LayoutParams)
                    ((StaggeredGridLayoutManager.LayoutParams) p).setFullSpan(true);
            }
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only inner item holders are forwarded to the inner adapter. Full span is set here too,
        // so a row attached without being bound again still spans the grid.
        if (innerAdapter != null && !(holder instanceof RecyclerHeaderViewHolder)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
        int position = holder.getAdapterPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
            if (p != null && p instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) p).setFullSpan(true);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (innerAdapter == null) {
            super.onViewDetachedFromWindow(holder);
            return;
        }

        if (holder instanceof RecyclerHeaderViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            // A ClassCastException thrown by the inner adapter's detach handling is printed and
            // ignored.
            try {
                innerAdapter.onViewDetachedFromWindow(holder);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (innerAdapter == null) {
            super.onAttachedToRecyclerView(recyclerView);
            return;
        }
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (innerAdapter == null) {
            super.onDetachedFromRecyclerView(recyclerView);
            return;
        }
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }


    /**
     * Returns a boxed Integer; the comparisons and arithmetic that use it unbox it.
     */
    public Integer getHeadersCount() {
        if (headerViews != null) {
            return headerViews.size();
        }
        return 0;
    }

    /**
     * Returns the live list, so changes made to it directly send no change notice.
     */
    public ArrayList<View> getHeaderViews() {
        return headerViews;
    }

    public Integer getFootersCount() {
        if (footerViews != null) {
            return footerViews.size();
        }
        return 0;
    }

    public ArrayList<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Index is clamped to the end of the list, while a negative index throws. An existing copy of
     * the view is removed first, so the view is moved rather than duplicated, followed by a single
     * refresh.
     */
    public void addHeaderView(View v, int index) {
        if (v != null) {
            if (headerViews.contains(v))
                headerViews.remove(v);

            if (index > headerViews.size())
                index = headerViews.size();

            headerViews.add(index, v);
            notifyDataSetChanged();
        }
    }

    /**
     * A view that is already present is removed first, which refreshes once, then it is appended
     * and the list refreshes again.
     */
    public void addHeaderView(View v) {
        if (v != null) {
            if (headerViews.contains(v))
                removeHeaderView(v);
            headerViews.add(v);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        if (v != null) {
            if (footerViews.contains(v))
                removeFooterView(v);
            footerViews.add(v);
            notifyDataSetChanged();
        }
    }

    public boolean isHeaderPosition(int position) {
        // True for positions 0 through headers - 1.
        return getHeadersCount() > 0 && position <= getHeadersCount() - 1;
    }

    public boolean isFooterPosition(int position) {
        // Footer rows start at item count minus footer count; with 2 headers, 5 items and 1
        // footer, only position 7 qualifies.
        int footerPosition = getItemCount() - getFootersCount();
        return getFootersCount() > 0 && position >= footerPosition;
    }

    /**
     * Each inner position is shifted by the header count at the moment of the notice.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            // Both ends are shifted by the header count; with 2 headers, an inner move from 0 to 3
            // is reported as 2 to 5.
            notifyItemMoved(getHeadersCount() + fromPosition, getHeadersCount() + toPosition);
        }
    };

    /**
     * Wraps header and footer views. Its type is how the attach and detach callbacks tell these
     * rows apart from inner holders.
     */
    public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Span handling in onBindViewHolder reads only this field, so it must be set to the
     * RecyclerView's own manager.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * Positions given to both listeners are relative to the inner adapter, with headers excluded.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
