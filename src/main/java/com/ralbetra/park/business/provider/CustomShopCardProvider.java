/*
 * Renders a shop-card chat message (CustomShopBean) inside the Rong IM kit's message list. newView
 * inflates the card layout once, caches its child views in a ViewHolder and stores that holder as
 * the view's tag. bindView runs for every message drawn into that recycled view: it reads the
 * holder back and fills in the name, address, up to three labels, the preview image and a hint
 * line. It uses showLabel and showTextColor to lay out and colour the labels. The summary text for
 * this message type is one fixed string.
 */
package com.ralbetra.park.business.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.park.business.R;
import com.ralbetra.park.business.data.bean.Label;
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean;
import com.ralbetra.park.foundation.util.TextHandleUtils;
import com.ralbetra.park.publicview.utils.GlideImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * 自定义店铺卡片
 */
@ProviderTag(messageContent = CustomShopBean.class, showProgress = false, showReadState = true)
public class CustomShopCardProvider extends IContainerItemProvider.MessageProvider<CustomShopBean> {
    /**
     * Tag for the log line written on every bind.
     */
    private static final String TAG = CustomShopCardProvider.class.getSimpleName();

    /**
     * Holds the view lookups done once in newView, so bindView does not repeat findViewById on
     * every bind. Each field bindView touches must be found in the inflated layout, or bindView
     * fails with a NullPointerException.
     */
    private static class ViewHolder {

        TextView tagView;
        TextView nameView;        /* 名称 */
        TextView distanceView;    /* 距离 */

        TextView label1View;        /* 标签1 */
        TextView label2View;        /* 标签2 */
        TextView label3View;        /* 标签3  */

        TextView priceKeyView;        /* 价格key */
        TextView priceView;        /*价格   */
        TextView discountRateView;        /*折扣   */
        TextView cardNameView;        /* 查看店铺全景   */

        LinearLayout iconLayout;        /* 展示标签的布局  */
        ImageView cardImageView;
    }

    @Override
    public void bindView(View v, int position, CustomShopBean content, UIMessage message) {

        // The view must come from newView, because only newView sets this tag; any other view
        // yields a null holder.
        final ViewHolder holder = (ViewHolder) v.getTag();


        // Each optional field is shown when non-null and hidden otherwise. Both branches set
        // visibility because the view is recycled: a name hidden for one message must become
        // visible again when the view is reused for a message that has a name.
        if (content.getShopName() != null) {
            holder.nameView.setText(content.getShopName());
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }


        if (content.getAddress() != null) {
            holder.distanceView.setText(content.getAddress());
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }


        // A null or empty label list hides the whole label row, so showLabel is only reached with
        // one or more labels.
        if (content.getLabelList() != null && content.getLabelList().size() > 0) {
            showLabel(v.getContext(), holder.label1View, holder.label2View, holder.label3View, content.getLabelList());
            holder.iconLayout.setVisibility(View.VISIBLE);
        } else {
            holder.iconLayout.setVisibility(View.GONE);
        }

        // Loads the preview image with center-crop and passes the default goods image resource
        // alongside the URL.
        new GlideImageLoader().loadCenterCrop(v.getContext(), content.getPreviewImgUrl(), holder.cardImageView, R.mipmap.business_mrt_list_goods);


        // The same fixed hint text is set on every bind; only its visibility depends on the
        // message.
        holder.cardNameView.setText("\u70b9\u51fb\u67e5\u770b\u5e97\u94fa\u5168\u666f");
        /*自己发送的消息，不展示查看店铺全景的提示*/
        if (TextUtils.equals(message.getSenderUserId(), RongIMClient.getInstance().getCurrentUserId())) {
            holder.cardNameView.setVisibility(View.GONE);
        } else {
            holder.cardNameView.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "CardProvider" + content.toString());
    }

    @Override
    public Spannable getContentSummary(CustomShopBean data) {
        // Every shop card gets the same fixed bracketed summary, whatever the bean holds.
        return new SpannableString("[\u5e97\u94fa\u5361\u7247]");
    }

    /**
     * Tapping the card runs no action in this provider.
     */
    @Override
    public void onItemClick(View view, int position, CustomShopBean data, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null root, so the layout's root layout_ attributes have no
        // parent to resolve against.
        View view = LayoutInflater.from(context).inflate(R.layout.business_custom_crad, null);
        ViewHolder holder = new ViewHolder();
        holder.tagView = (TextView) view.findViewById(R.id.tv_tag);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.distanceView = (TextView) view.findViewById(R.id.tv_shop_distacne);

        holder.label1View = (TextView) view.findViewById(R.id.tv_label1);
        holder.label2View = (TextView) view.findViewById(R.id.tv_label2);
        holder.label3View = (TextView) view.findViewById(R.id.tv_label3);

        holder.priceKeyView = (TextView) view.findViewById(R.id.tv_shop_price_key);
        holder.priceView = (TextView) view.findViewById(R.id.tv_price);
        holder.discountRateView = (TextView) view.findViewById(R.id.tv_discount_rate);
        holder.cardNameView = (TextView) view.findViewById(R.id.tv_card_name);

        holder.iconLayout = (LinearLayout) view.findViewById(R.id.layout_icon);

        holder.cardImageView = (ImageView) view.findViewById(R.id.iv_card);

        // This tag is what bindView reads back to reach the cached child views.
        view.setTag(holder);
        return view;
    }


    /**
     * Fills the three label slots from the first three labels, abbreviating each name and
     * colouring it through showTextColor. A null context or null list returns without touching the
     * views. An empty list matches none of the size branches and leaves the views as they were;
     * bindView avoids that case by hiding the row instead.
     */
    private void showLabel(Context context, TextView label1View, TextView label2View, TextView label3View, List<Label> labels) {

        if (context == null) {
            return;
        }

        if (labels == null) {
            return;
        }

        int size = labels.size();

        /*如果超过3个的话，只选取前三个*/
        if (size > 3) {
            // subList is a view of the caller's list, not a copy. For example, 5 labels become the
            // first 3, and size becomes 3.
            labels = labels.subList(0, 3);
            size = labels.size();
        }

        // Only one of the three size blocks runs, because size is at most 3 here. Slots beyond the
        // count are set to GONE so a recycled view does not keep labels from an earlier message.
        if (size == 1) {

            label1View.setVisibility(View.VISIBLE);
            label2View.setVisibility(View.GONE);
            label3View.setVisibility(View.GONE);

            label1View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(0).getLabelName()));
            showTextColor(context, labels.get(0).getLabelColor(), label1View);
        }

        // With two labels, labels 0 and 1 go to slots 1 and 2, and slot 3 is hidden.
        if (size == 2) {
            label1View.setVisibility(View.VISIBLE);
            label2View.setVisibility(View.VISIBLE);
            label3View.setVisibility(View.GONE);


            label1View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(0).getLabelName()));
            label2View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(1).getLabelName()));

            showTextColor(context, labels.get(0).getLabelColor(), label1View);
            showTextColor(context, labels.get(1).getLabelColor(), label2View);
        }

        // With three labels, all slots are shown and filled in list order.
        if (size == 3) {
            label1View.setVisibility(View.VISIBLE);
            label2View.setVisibility(View.VISIBLE);
            label3View.setVisibility(View.VISIBLE);


            label1View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(0).getLabelName()));
            label2View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(1).getLabelName()));
            label3View.setText(TextHandleUtils.INSTANCE.abbreviate5(labels.get(2).getLabelName()));

            showTextColor(context, labels.get(0).getLabelColor(), label1View);
            showTextColor(context, labels.get(1).getLabelColor(), label2View);
            showTextColor(context, labels.get(2).getLabelColor(), label3View);

        }

    }

    /**
     * 展示标签颜色
     */
    private void showTextColor(Context context, int labelColor, TextView labelView) {
        // A null context returns before any resource lookup, leaving the view's colours unchanged.
        if (context == null) {
            return;
        }
        // Maps the label colour code to a text colour and background. Code 2 uses the label2
        // background, code 3 uses the label1 background, and any other value (for example 0 or 1)
        // falls through to the label3 background.
        if (labelColor == 2) {
            labelView.setTextColor(context.getResources().getColor(R.color.business_color_879BB2));
            labelView.setBackgroundResource(R.drawable.business_shape_label2_bg);
        } else if (labelColor == 3) {
            labelView.setTextColor(context.getResources().getColor(R.color.business_color_C0A570));
            labelView.setBackgroundResource(R.drawable.business_shape_label1_bg);
        } else {
            labelView.setTextColor(context.getResources().getColor(R.color.business_color_FF5F47));
            labelView.setBackgroundResource(R.drawable.business_shape_label3_bg);
        }


    }
}
