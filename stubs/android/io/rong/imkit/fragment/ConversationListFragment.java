/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the conversation list. Rows
 * come from the client's conversations (types named in the uri's query, all when none); a tap goes to the
 * app's behaviour listener and, unless it consumes it, opens the conversation. The list follows the client's
 * changes and polls the stand-in server when shown or restored.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView listView;
    private TextView emptyView;
    private ConversationListAdapter adapter;
    private final Runnable changeObserver = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ConversationListFragment() {
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setId(R.id.rc_conversation_list);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setId(R.id.rc_empty);
        emptyView.setText("暂无会话");
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onConversationClick(view, adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(view.getContext(), view, adapter.getItem(position));
            }
        });
        RongIMClient.getInstance().addChangeObserver(changeObserver);
        refresh();
        RongIMClient.getInstance().sync();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeObserver(changeObserver);
        super.onDestroyView();
    }

    /** The adapter of the list; a subclass may give its own. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** Reloads the list and asks the stand-in server for new messages. */
    public void onRestoreUI() {
        RongIMClient.getInstance().sync();
        refresh();
    }

    private void onConversationClick(View view, UIConversation conversation) {
        Context context = view.getContext();
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null && listener.onConversationClick(context, view, conversation)) {
            return;
        }
        RongIM.getInstance().startConversation(context, conversation.getConversationType(),
                conversation.getConversationTargetId(), conversation.getUiConversationTitle(), null);
    }

    /** The conversation types named in the uri's query, or null for all. */
    protected Conversation.ConversationType[] getConversationTypes() {
        if (uri == null || uri.getQueryParameterNames().isEmpty()) {
            return null;
        }
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    types.add(type);
                }
            }
        }
        return types.isEmpty() ? null : types.toArray(new Conversation.ConversationType[0]);
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationListSync(getConversationTypes())) {
            rows.add(UIConversation.obtain(conversation));
        }
        adapter.setData(rows);
        if (emptyView != null) {
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
