/*
 * Renders chat messages carrying TakeLookInfo as a shop card and turns a tap on that card into
 * either accepting a live guided visit or opening an invite page. newView inflates the card once
 * and caches its child views in a ViewHolder stored as the view's tag; bindView reads that holder
 * back, so newView must have produced the view it receives. onItemClick first checks the call
 * state through IMManager, then branches on realTimeId: a non-zero id goes through the guideAccept
 * request, a runtime permission prompt and the VR web page, while zero opens the invite page
 * directly. showLabel and showTextColor style up to three label chips.
 */
package com.ralbetra.park.business.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.park.business.R;
import com.ralbetra.park.business.data.bean.GuideAcceptBean;
import com.ralbetra.park.business.data.bean.Label;
import com.ralbetra.park.business.data.bean.ParamsBean;
import com.ralbetra.park.business.data.bean.rongim.TakeLookInfo;
import com.ralbetra.park.business.manager.IMManager;
import com.ralbetra.park.business.utils.SkipToVrWebUtil;
import com.ralbetra.park.foundation.data.ResDelegate;
import com.ralbetra.park.foundation.util.BaseManager;
import com.ralbetra.park.foundation.util.ParamsBuilder;
import com.ralbetra.park.foundation.util.TextHandleUtils;
import com.ralbetra.park.foundation.util.ToastUtil;
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils;
import com.ralbetra.park.publicview.utils.GlideImageLoader;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.List;

/**
 * The tag registers this provider for TakeLookInfo message content, with no send-progress
 * indicator and with read state shown on the bubble.
 */
@ProviderTag(messageContent = TakeLookInfo.class, showProgress = false, showReadState = true)
public class TakeLookCardProvider extends IContainerItemProvider.MessageProvider<TakeLookInfo> {
    /**
     * Log tag shared by the debug dump in bindView and the failure log in onItemClick.
     */
    private static final String TAG="TakeLookCardProvider";
    /**
     * Inflates without a parent, so the layout's root parameters are not applied here, and stores
     * every looked-up child in a ViewHolder so bindView does no findViewById calls.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.business_custom_crad,null);
        ViewHolder holder = new ViewHolder();
        holder.tag=view.findViewById(R.id.tv_tag);
        holder.name = view.findViewById(R.id.tv_name);
        holder.distance=view.findViewById(R.id.tv_shop_distacne);
        holder.label1=view.findViewById(R.id.tv_label1);
        holder.label2=view.findViewById(R.id.tv_label2);
        holder.label3=view.findViewById(R.id.tv_label3);
        holder.priceKey=view.findViewById(R.id.tv_shop_price_key);
        holder.price=view.findViewById(R.id.tv_price);
        holder.discountRate=view.findViewById(R.id.tv_discount_rate);
        holder.cardName=view.findViewById(R.id.tv_card_name);
        holder.iconLayout=view.findViewById(R.id.layout_icon);
        holder.cardImage=view.findViewById(R.id.iv_card);
        holder.cardLayout=view.findViewById(R.id.layout_card);
        view.setTag(holder);
        return view;
    }

    /**
     * Fills the cached views from the message; the price, discount and price-key views are always
     * hidden and the tag view always shown, so this card never displays pricing.
     */
    @Override
    public void bindView(View v, int position, TakeLookInfo takeLookInfo, UIMessage uiMessage) {
        ViewHolder holder= (ViewHolder) v.getTag();
        holder.name.setText(takeLookInfo.getShopName());
        holder.distance.setText(takeLookInfo.getAddress());
        // The label row is shown only for a non-null, non-empty list, which also keeps showLabel
        // from running with zero labels, a size none of its branches handle.
        if (takeLookInfo.getLabels()!=null&&takeLookInfo.getLabels().size()>0){
            holder.iconLayout.setVisibility(View.VISIBLE);
            showLabel(v.getContext(),holder.label1,holder.label2,holder.label3,takeLookInfo.getLabels());
        }else {
            holder.iconLayout.setVisibility(View.GONE);
        }
        holder.price.setVisibility(View.GONE);
        holder.discountRate.setVisibility(View.GONE);
        // While the preview image loads, or if it fails, the business_mrt_list_goods placeholder
        // is used; the image is center-cropped into the card.
        new GlideImageLoader().loadCenterCrop(v.getContext(), takeLookInfo.getPreviewImgUrl(), holder.cardImage, R.mipmap.business_mrt_list_goods);
holder.cardName.setText("点击进入语音带逛");
holder.priceKey.setVisibility(View.GONE);
holder.tag.setVisibility(View.VISIBLE);
        // Logs the full message at error level on every bind.
        Log.e(TAG,takeLookInfo.toString());
    }

    /**
     * Conversation lists show this fixed bracketed text in place of the card.
     */
    @Override
    public Spannable getContentSummary(TakeLookInfo takeLookInfo) {
        return new SpannableString("[带看卡片]");
    }

    @Override
    @SuppressLint("CheckResult")
    public void onItemClick(final View v, int i, TakeLookInfo takeLookInfo, UIMessage uiMessage) {
        if (IMManager.INSTANCE.noHaveCallVideo()) {
            // A non-zero realTimeId means a live session to accept through the server; zero falls
            // through to the invite page keyed by tid.
            if (takeLookInfo.getRealTimeId()!=0){
                // The request body is a JSON object with a single numeric realTimeId field, for
                // example {"realTimeId": 42}.
                JsonObject jsonObject = ParamsBuilder.Companion.create().addNumber("realTimeId", takeLookInfo.getRealTimeId()).toJsonObject();
                // The request runs on the IO scheduler and its callbacks are delivered on the main
                // thread, which the toasts and the Activity-based permission prompt below require.
                BusinessHttpClientUtils.Builder.INSTANCE.build().guideAccept(jsonObject)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object object) {
                                // Unchecked cast: the response stream is typed Object, so this
                                // relies on guideAccept emitting ResDelegate<GuideAcceptBean>.
                                ResDelegate<GuideAcceptBean> delegate= (ResDelegate<GuideAcceptBean>) object;
                                handleGuideAccept(delegate);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network or parsing error shows a retry toast; it does not fall
                                // back to the invite page.
                                Log.e(TAG, "guideAccept failed", e);
                                ToastUtil.INSTANCE.showSuccessToast("接收带看失败，请稍后重试", v.getContext());

                            }

                            @Override
                            public void onComplete() {

                            }

                            // Non-null data means the accept succeeded; a null data field shows
                            // the server's message instead of continuing.
                            public void handleGuideAccept(ResDelegate<GuideAcceptBean> delegate) {
                                if (delegate.getData() != null) {
                                    // Packs the card's shop, guide and user fields into the page
                                    // parameters, filling unused slots with empty strings, zeros
                                    // and null, and appends a query fragment carrying takelook=on
                                    // and the IM account.
                                    ParamsBean paramsBean = new ParamsBean(takeLookInfo.getAddress(), takeLookInfo.getShopName(),
                                            "", "", "", takeLookInfo.getShopUniqueId(),
                                            takeLookInfo.getLabels(), 0, takeLookInfo.getRealTimeId(), takeLookInfo.getUsername(),
                                            takeLookInfo.getAvatarUrl(), takeLookInfo.getImAccount(),
                                            "&takelook=on&rongAccount="+takeLookInfo.getImAccount(), takeLookInfo.getPreviewImgUrl(), 0L,
                                            "", takeLookInfo.getUserId(), takeLookInfo.getStartTime(), 0L, takeLookInfo.getFrom(), 0.0, null);
                                    // Requires the card's context to be an Activity. RxPermissions
                                    // combines the five requests into one Boolean that is true
                                    // only when every permission is granted.
                                    new RxPermissions((Activity) v.getContext())
                                            .request(Manifest.permission.RECORD_AUDIO
                                                    , Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe(new Consumer<Boolean>() {
                                                @Override
                                                public void accept(Boolean granted) throws Exception {
                                                    if (granted) {
                                                        // Request code 100 is passed with the VR page
                                                        // launch.
                                                        SkipToVrWebUtil.INSTANCE.toVrWebPage(v.getContext(), paramsBean, 100);
                                                    } else {
                                                        ToastUtil.INSTANCE.showSuccessToast("您没有授权相关权限，请在设置中打开授权", v.getContext());
                                                    }
                                                }
                                            });
                                } else {
                                    ToastUtil.INSTANCE.showSuccessToast(delegate.getMsg(), v.getContext());
                                }
                            }
                        });
            }else {
                // No server call happens on this path: the invite page is opened with the shop id,
                // login state, shop name and a fragment carrying nowTakelook=1 and the tid.
                SkipToVrWebUtil.INSTANCE.toVrInviteWebPage(v.getContext(), takeLookInfo.getShopUniqueId(), "", "", BaseManager.INSTANCE.hasToken(),takeLookInfo.getShopName(),"&nowTakelook=1&tid="+takeLookInfo.getTid(),takeLookInfo.getTid());
            }

        }else {
            ToastUtil.INSTANCE.showSuccessToast("通话中，不能接收带看",v.getContext());
        }
    }

    /**
     * Holds the child views looked up once in newView so bindView can reuse them for each recycled
     * card.
     */
    private static class ViewHolder{
        TextView name;
        TextView tag;
        TextView distance;
        TextView label1;
        TextView label2;
        TextView label3;
        TextView priceKey;
        TextView price;
        TextView discountRate;
        TextView cardName;
        LinearLayout iconLayout;
        ImageView cardImage;
        LinearLayout cardLayout;
    }
    /**
     * 显示标签背景和颜色
     */
    private void showLabel(Context context,TextView tvLabel1, TextView tvLabel2, TextView
            tvLabel3, List<Label> labelBeans){
        // A null context or list leaves the chips untouched.
        if (context==null){
            return;
        }
        if (labelBeans==null){
            return;
        }
        // Only the first three labels are shown: with five labels, subList(0,3) keeps indexes 0 to
        // 2 and size becomes 3. Reassigning the local leaves the caller's list as it was.
        int size = labelBeans.size();
        if (size>3){
            labelBeans = labelBeans.subList(0,3);
            size=labelBeans.size();
        }
        // Each size turns on exactly as many chips as labels and hides the rest, so a recycled
        // view does not keep chips from a previous message.
        if (size==1){
            tvLabel1.setVisibility(View.VISIBLE);
            tvLabel2.setVisibility(View.GONE);
            tvLabel3.setVisibility(View.GONE);
            // Each label name is passed through abbreviate5 before display.
            tvLabel1.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(0).getLabelName()));
            showTextColor(context,labelBeans.get(0).getLabelColor(),tvLabel1);
        }
        if (size==2){
            tvLabel1.setVisibility(View.VISIBLE);
            tvLabel2.setVisibility(View.VISIBLE);
            tvLabel3.setVisibility(View.GONE);
            tvLabel1.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(0).getLabelName()));
            tvLabel2.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(1).getLabelName()));
            showTextColor(context,labelBeans.get(0).getLabelColor(),tvLabel1);
            showTextColor(context,labelBeans.get(1).getLabelColor(),tvLabel2);
        }
        if (size==3){
            tvLabel1.setVisibility(View.VISIBLE);
            tvLabel2.setVisibility(View.VISIBLE);
            tvLabel3.setVisibility(View.VISIBLE);
            tvLabel1.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(0).getLabelName()));
            tvLabel2.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(1).getLabelName()));
            tvLabel3.setText(TextHandleUtils.INSTANCE.abbreviate5(labelBeans.get(2).getLabelName()));
            showTextColor(context,labelBeans.get(0).getLabelColor(),tvLabel1);
            showTextColor(context,labelBeans.get(1).getLabelColor(),tvLabel2);
            showTextColor(context,labelBeans.get(2).getLabelColor(),tvLabel3);
        }
    }

    /**
     * Chooses the text color and background for one chip: labelColor 2 and 3 each have their own
     * pair, and any other value, such as 0 or 1, gets the FF5F47 color with the label3 background.
     */
    private void showTextColor(Context context,int labelColor,TextView tvLabel){
        if (context==null){
            return;
        }
        // The resource numbering is crossed: color 3 uses business_shape_label1_bg and the default
        // case uses business_shape_label3_bg.
        if (labelColor==2){
            tvLabel.setTextColor(context.getResources().getColor(R.color.business_color_879BB2));
            tvLabel.setBackgroundResource(R.drawable.business_shape_label2_bg);
        }else if (labelColor==3){
            tvLabel.setTextColor(context.getResources().getColor(R.color.business_color_C0A570));
            tvLabel.setBackgroundResource(R.drawable.business_shape_label1_bg);
        }else {
            tvLabel.setTextColor(context.getResources().getColor(R.color.business_color_FF5F47));
            tvLabel.setBackgroundResource(R.drawable.business_shape_label3_bg);
        }
    }
}
