/*
 * Draws chat rows for CallingCardBean messages in the RongCloud chat list as a guide's card
 * showing avatar, name, shop line, phone and address. newView inflates the row and stores a
 * ViewHolder in its tag. bindView runs for each message shown, reads that holder back and fills
 * it, so every row it receives must come from newView. getContentSummary supplies the fixed text
 * used wherever only a one-line summary of the message is shown.
 */
package com.ralbetra.park.business.provider;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.park.business.R;
import com.ralbetra.park.business.data.bean.rongim.CallingCardBean;
import com.ralbetra.park.business.utils.BitmapUtils;
import com.ralbetra.park.business.utils.SharePoint;
import com.ralbetra.park.publicview.utils.GlideImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 名片提供者 对应到聊天列表中的item类型
 */
@ProviderTag(messageContent = CallingCardBean.class, showProgress = false, showReadState = true)
public class CallingCardProvider extends IContainerItemProvider.MessageProvider<CallingCardBean> {

    @Override
    public void bindView(final View itemView, int position, final CallingCardBean data, UIMessage message) {
        // This is the holder set by newView; a reused row still carries the holder from its first
        // inflation.
        ViewHolder holder = (ViewHolder) itemView.getTag();

        GlideImageLoader glideImageLoader = new GlideImageLoader();
        // Loads the guide's image cropped to a circle, passing the business_my_head image as the
        // default resource.
        glideImageLoader.loadCircle(itemView.getContext(), data.getGuideImgUrl(), holder.imageView, R.mipmap.business_my_head);
        holder.nameText.setText(data.getGuideName());

        // spText keeps the first 10 characters of shop names longer than 10. For example,
        // "ABCDEFGHIJKL" becomes "ABCDEFGHIJ". A null name is concatenated as "null|金牌导购".
        holder.moreText.setText(spText(data.getShopName()) + "|金牌导购");
        holder.phoneText.setText(data.getGuideMobile());
        holder.locationText.setText(data.getShopAddress());
        // Listeners are set again on every bind so a reused row dials the number of the card it
        // now shows. The cast requires the row's context to be an Activity, or the click throws
        // ClassCastException.
        holder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePoint.INSTANCE.tel((Activity) itemView.getContext(), data.getGuideMobile());
            }
        });
        holder.weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button copies the guide's mobile number through copyUrl, the same value the
                // phone button dials.
                BitmapUtils.INSTANCE.copyUrl(itemView.getContext(), data.getGuideMobile());
            }
        });
    }

    @Override
    public Spannable getContentSummary(CallingCardBean data) {
        // The summary never reads data, so every card message shows the same text.
        String text = "[导购名片]";

        return new SpannableString(text);
    }

    @Override
    public void onItemClick(View view, int position, CallingCardBean content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.business_im_calling_card, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.im_call_iv);
        viewHolder.nameText = (TextView) view.findViewById(R.id.im_call_name_tv);
        viewHolder.moreText = (TextView) view.findViewById(R.id.im_call_more_tv);
        viewHolder.phoneText = (TextView) view.findViewById(R.id.im_call_phone_tv);
        viewHolder.locationText = (TextView) view.findViewById(R.id.im_call_location_tv);
        viewHolder.buttonLayout = (LinearLayout) view.findViewById(R.id.im_call_btn_ll);
        viewHolder.phoneButton = (TextView) view.findViewById(R.id.im_call_btn_phone);
        viewHolder.weixinButton = (TextView) view.findViewById(R.id.im_call_btn_wei_xin);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Returns the first 10 characters when s is longer than 10. Null, empty, or strings
     * of up to 10 characters are returned unchanged.
     */
    private String spText(String s) {
        if (!TextUtils.isEmpty(s) && s.length() > 10) {
            return s.substring(0, 10);
        }
        return s;
    }


    /**
     *
     * 名片item中使用到的控件
     * */
    private static class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView moreText;
        TextView phoneText;
        TextView locationText;
        LinearLayout buttonLayout;
        TextView phoneButton;
        TextView weixinButton;
    }
}
