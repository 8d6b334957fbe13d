package com.ralbetra.park.business.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.UserInfo;

public class CustomConversationListAdapter extends ConversationListAdapter {

    public CustomConversationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View view = super.newView(context, position, group);
        UIConversation uiConversation = getItem(position);
        // The cached user info can be null for a sender not yet loaded, and such rows stay
        // visible.
        UserInfo result = RongUserInfoManager.getInstance().getUserInfo(uiConversation.getConversationSenderId());
        // Rows whose sender has this exact cached name are hidden. Visibility is decided when the
        // view is created and decided again in bindView each time the view is bound.
        if (result!=null&&result.getName()!=null&&result.getName().equals("流量助手")){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        super.bindView(v,position,data);
        UserInfo result = RongUserInfoManager.getInstance().getUserInfo(data.getConversationSenderId());
        v.setVisibility(result!=null&&result.getName()!=null&&result.getName().equals("流量助手") ? View.GONE : View.VISIBLE);
    }
}
