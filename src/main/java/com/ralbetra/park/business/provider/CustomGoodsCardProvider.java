/*
 * Draws chat rows for CustomGoodsBean messages as a goods card. The card shows a name, an address,
 * up to three colored labels, a price block, a preview image, and a name line that is hidden on
 * the sender's own messages. newView inflates the layout and keeps its views in a ViewHolder
 * stored as the row's tag. bindView takes that holder back for each message and sets visibility
 * explicitly for each part it fills, so a reused row does not keep what an earlier message showed.
 * showLabel fills the label views and calls showTextColor to style each one from its color code.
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
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean;
import com.ralbetra.park.foundation.util.TextHandleUtils;
import com.ralbetra.park.publicview.utils.GlideImageLoader;
import com.ralbetra.park.publicview.utils.VerifyUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;

import java.util.List;

@ProviderTag(messageContent = CustomGoodsBean.class, showProgress = false, showReadState = true)
public class CustomGoodsCardProvider extends IContainerItemProvider.MessageProvider<CustomGoodsBean> {
    private static final String TAG = "CustomGoodsCardProvider";

    @Override
    public void bindView(View v, int position, CustomGoodsBean data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Only null hides the name; an empty string leaves the view visible but blank.
        if (data.getGoodsName() != null) {
            holder.nameText.setText(data.getGoodsName());
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        if (data.getAddress() != null) {
            holder.distanceText.setText(data.getAddress());
            holder.distanceText.setVisibility(View.VISIBLE);
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        // Labels are drawn only for a non-empty list, and otherwise the whole icon row is hidden,
        // so showLabel never receives an empty list from here.
        if (data.getLabelList() != null && data.getLabelList().size() > 0) {
            showLabel(v.getContext(), holder.label1Text, holder.label2Text, holder.label3Text, data.getLabelList());
            holder.iconLayout.setVisibility(View.VISIBLE);
        } else {
            holder.iconLayout.setVisibility(View.GONE);
        }

        // Three price cases are checked in order. A fixed amount that is not blank and not exactly
        // the string "0" wins and shows as the special price ("特惠价") with the discount hidden. The
        // check compares text, so "0" falls through to the next case but "0.00" does not.
        // Otherwise a non-blank goods price shows as the store price, and if neither is present
        // the whole price block is hidden.
        if (!VerifyUtils.INSTANCE.isBlank(data.getFixedAmount()) && !data.getFixedAmount().equals("0")) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.shopPriceKeyText.setVisibility(View.VISIBLE);
            holder.discountRateText.setVisibility(View.GONE);
            // Colors are set in both price branches because the other branch may have recolored
            // these same views on an earlier bind.
            holder.shopPriceKeyText.setTextColor(v.getContext().getResources().getColor(R.color.business_color_FF5F47));
            holder.priceText.setTextColor(v.getContext().getResources().getColor(R.color.business_color_FF5F47));
            holder.shopPriceKeyText.setText("特惠价");
            holder.priceText.setText("￥" + data.getFixedAmount());

        } else if (!VerifyUtils.INSTANCE.isBlank(data.getGoodsPrice())) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.shopPriceKeyText.setVisibility(View.VISIBLE);
            holder.shopPriceKeyText.setTextColor(v.getContext().getResources().getColor(R.color.business_font_main_color_shape));
            holder.priceText.setTextColor(v.getContext().getResources().getColor(R.color.business_C0A570));
            holder.shopPriceKeyText.setText("线下门店价");
            holder.priceText.setText("￥" + data.getGoodsPrice());

            // The discount tag appears only when discountRate parses to a number above zero. It is
            // printed as a double, so "8" shows as "8.0折起" and "8.5" as "8.5折起", while "0", "-1",
            // null or non-numeric text hide it.
            if (data.getDiscountRate() != null) {
                try {
                    if (Double.parseDouble(data.getDiscountRate()) > 0) {
                        holder.discountRateText.setText(Double.parseDouble(data.getDiscountRate()) + "折起");
                        holder.discountRateText.setVisibility(View.VISIBLE);
                    } else {
                        holder.discountRateText.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    holder.discountRateText.setVisibility(View.GONE);
                }
            } else {
                holder.discountRateText.setVisibility(View.GONE);
            }

        } else {
            holder.priceText.setVisibility(View.GONE);
            holder.shopPriceKeyText.setVisibility(View.GONE);
            holder.discountRateText.setVisibility(View.GONE);
        }

        GlideImageLoader glideImageLoader = new GlideImageLoader();
        glideImageLoader.loadCenterCrop(v.getContext(), data.getPreviewImgUrl(), holder.cardImage, R.mipmap.business_mrt_list_goods);

        // The card name line is hidden on messages sent by the logged-in user and shown on
        // messages from anyone else, comparing IM user ids.
        if (TextUtils.equals(message.getSenderUserId(), RongIMClient.getInstance().getCurrentUserId())) {
            holder.cardNameText.setVisibility(View.GONE);
        } else {
            holder.cardNameText.setVisibility(View.VISIBLE);
        }
        // Logs the bean's text at error level on every bind.
        Log.e("CardProvider", data.toString());
    }

    @Override
    public Spannable getContentSummary(CustomGoodsBean data) {
        String text = "[商品卡片]";

        return new SpannableString(text);
    }

    @Override
    public void onItemClick(View view, int position, CustomGoodsBean content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Each view is looked up by id once here, so bindView only reads fields from the holder.
        View view = LayoutInflater.from(context).inflate(R.layout.business_custom_crad, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tagText = (TextView) view.findViewById(R.id.tv_tag);
        viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.distanceText = (TextView) view.findViewById(R.id.tv_shop_distacne);
        viewHolder.label1Text = (TextView) view.findViewById(R.id.tv_label1);
        viewHolder.label2Text = (TextView) view.findViewById(R.id.tv_label2);
        viewHolder.label3Text = (TextView) view.findViewById(R.id.tv_label3);
        viewHolder.shopPriceKeyText = (TextView) view.findViewById(R.id.tv_shop_price_key);
        viewHolder.priceText = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.discountRateText = (TextView) view.findViewById(R.id.tv_discount_rate);
        viewHolder.cardNameText = (TextView) view.findViewById(R.id.tv_card_name);
        viewHolder.iconLayout = (LinearLayout) view.findViewById(R.id.layout_icon);
        viewHolder.cardImage = (ImageView) view.findViewById(R.id.iv_card);
        viewHolder.cardLayout = (LinearLayout) view.findViewById(R.id.layout_card);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 显示标签
     */
    private void showLabel(Context context, TextView label1Text, TextView label2Text, TextView label3Text,
                           List<Label> labelList) {
        // When context or the list is null, the method returns without touching the label views,
        // leaving whatever the previous bind set.
        if (context == null) {
            return;
        }

        if (labelList == null) {
            return;
        }

        int len = labelList.size();

        // Only the first three labels are shown: a list of five is cut to a view of its first
        // three, len becomes 3, and the len == 3 branch draws them.
        if (len > 3) {
            labelList = labelList.subList(0, 3);
            len = labelList.size();
        }

        // Each branch sets the visibility of all three views, hiding unused ones, and shortens
        // each name with abbreviate5 before coloring it. A len of 0 matches no branch and leaves
        // the views untouched.
        if (len == 1) {
            label1Text.setVisibility(View.VISIBLE);
            label2Text.setVisibility(View.GONE);
            label3Text.setVisibility(View.GONE);
            label1Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(0).getLabelName()));
            showTextColor(context, labelList.get(0).getLabelColor(), label1Text);
        }

        if (len == 2) {
            label1Text.setVisibility(View.VISIBLE);
            label2Text.setVisibility(View.VISIBLE);
            label3Text.setVisibility(View.GONE);
            label1Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(0).getLabelName()));
            label2Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(1).getLabelName()));
            showTextColor(context, labelList.get(0).getLabelColor(), label1Text);
            showTextColor(context, labelList.get(1).getLabelColor(), label2Text);
        }

        if (len == 3) {
            label1Text.setVisibility(View.VISIBLE);
            label2Text.setVisibility(View.VISIBLE);
            label3Text.setVisibility(View.VISIBLE);
            label1Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(0).getLabelName()));
            label2Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(1).getLabelName()));
            label3Text.setText(TextHandleUtils.INSTANCE.abbreviate5(labelList.get(2).getLabelName()));
            showTextColor(context, labelList.get(0).getLabelColor(), label1Text);
            showTextColor(context, labelList.get(1).getLabelColor(), label2Text);
            showTextColor(context, labelList.get(2).getLabelColor(), label3Text);
        }
    }

    /**
     * 添加标签后修改标签的文字颜色和背景
     */
    private void showTextColor(Context context, int labelColor, TextView textView) {
        if (context == null) {
            return;
        }

        // Color codes 2 and 3 each pick their own text color and background. Any other value, such
        // as 0 or 1, falls to the last style with text color business_color_FF5F47 and the label3
        // background. Backgrounds do not follow the code numbers: code 2 uses label2 and code 3
        // uses label1.
        if (labelColor == 2) {
            textView.setTextColor(context.getResources().getColor(R.color.business_color_879BB2));
            textView.setBackgroundResource(R.drawable.business_shape_label2_bg);
        } else if (labelColor == 3) {
            textView.setTextColor(context.getResources().getColor(R.color.business_color_C0A570));
            textView.setBackgroundResource(R.drawable.business_shape_label1_bg);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.business_color_FF5F47));
            textView.setBackgroundResource(R.drawable.business_shape_label3_bg);
        }
    }

    /**
     * 商品卡片中使用到的控件
     */
    private static class ViewHolder {
        TextView tagText;
        TextView nameText;
        TextView distanceText;
        TextView label1Text;
        TextView label2Text;
        TextView label3Text;
        TextView shopPriceKeyText;
        TextView priceText;
        TextView discountRateText;
        TextView cardNameText;
        LinearLayout iconLayout;
        ImageView cardImage;
        LinearLayout cardLayout;
    }
}
