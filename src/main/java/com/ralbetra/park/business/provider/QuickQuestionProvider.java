/*
 * Renders a quick-question message as up to five numbered lines; tapping a line sends that line's
 * text as a new text message to the target id of the shown message. newView inflates the item once
 * and caches five TextViews in a ViewHolder stored as the view's tag. bindView trims the question
 * list to five, shows one slot per item and hides the rest, then attaches click listeners that
 * capture the trimmed list and the UIMessage. sendAnswerMessage builds a TextMessage and sends it
 * through RongIM with a callback that only logs. The summary is a fixed string.
 */
package com.ralbetra.park.business.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbetra.park.business.R;
import com.ralbetra.park.business.data.bean.rongim.QuickQuestionBean;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * 快捷提问
 */
@ProviderTag(messageContent = QuickQuestionBean.class, showProgress = false, showReadState = true)
public class QuickQuestionProvider extends IContainerItemProvider.MessageProvider<QuickQuestionBean> {
    /**
     * Tag for the log lines in the send callbacks.
     */
    private static final String TAG = QuickQuestionProvider.class.getSimpleName();

    /**
     * Five fixed slots cap the display at five questions, whatever the list length.
     */
    private static class ViewHolder {
        TextView answer1View;     /* 答案1 */
        TextView answer2View;     /* 答案2 */
        TextView answer3View;     /* 答案3 */
        TextView answer4View;     /* 答案4 */
        TextView answer5View;     /* 答案5*/
    }

    @Override
    public void bindView(View v, int position, QuickQuestionBean content, UIMessage message) {

        // The holder exists only on views created by newView.
        final ViewHolder holder = (ViewHolder) v.getTag();

        // Declared final so the anonymous click listeners below can capture it.
        final List<String> answers;
        // getQuestionList must be non-null, since its size is read here before any null test. With
        // 7 questions, answers becomes a subList view of the first 5; with 3, answers is the
        // bean's own list.
        if (content.getQuestionList().size() > 5) {
            answers = content.getQuestionList().subList(0, 5);
        } else {
            answers = content.getQuestionList();
        }

        // Each size branch shows exactly that many slots and hides the rest, because the view is
        // recycled across messages. Each slot is prefixed with its 1-based number. For example,
        // ["A","B"] gives "1.A" and "2.B", with slots 3 to 5 set to GONE.
        if (answers != null && answers.size() == 1) {
            holder.answer1View.setVisibility(View.VISIBLE);
            holder.answer2View.setVisibility(View.GONE);
            holder.answer3View.setVisibility(View.GONE);
            holder.answer4View.setVisibility(View.GONE);
            holder.answer5View.setVisibility(View.GONE);

            holder.answer1View.setText("1." + answers.get(0));

        } else if (answers != null && answers.size() == 2) {
            holder.answer1View.setVisibility(View.VISIBLE);
            holder.answer2View.setVisibility(View.VISIBLE);
            holder.answer3View.setVisibility(View.GONE);
            holder.answer4View.setVisibility(View.GONE);
            holder.answer5View.setVisibility(View.GONE);

            holder.answer1View.setText("1." + answers.get(0));
            holder.answer2View.setText("2." + answers.get(1));


        } else if (answers != null && answers.size() == 3) {
            holder.answer1View.setVisibility(View.VISIBLE);
            holder.answer2View.setVisibility(View.VISIBLE);
            holder.answer3View.setVisibility(View.VISIBLE);
            holder.answer4View.setVisibility(View.GONE);
            holder.answer5View.setVisibility(View.GONE);

            holder.answer1View.setText("1." + answers.get(0));
            holder.answer2View.setText("2." + answers.get(1));
            holder.answer3View.setText("3." + answers.get(2));

        } else if (answers != null && answers.size() == 4) {
            holder.answer1View.setVisibility(View.VISIBLE);
            holder.answer2View.setVisibility(View.VISIBLE);
            holder.answer3View.setVisibility(View.VISIBLE);
            holder.answer4View.setVisibility(View.VISIBLE);
            holder.answer5View.setVisibility(View.GONE);

            holder.answer1View.setText("1." + answers.get(0));
            holder.answer2View.setText("2." + answers.get(1));
            holder.answer3View.setText("3." + answers.get(2));
            holder.answer4View.setText("4." + answers.get(3));

        } else if (answers != null && answers.size() == 5) {
            holder.answer1View.setVisibility(View.VISIBLE);
            holder.answer2View.setVisibility(View.VISIBLE);
            holder.answer3View.setVisibility(View.VISIBLE);
            holder.answer4View.setVisibility(View.VISIBLE);
            holder.answer5View.setVisibility(View.VISIBLE);

            holder.answer1View.setText("1." + answers.get(0));
            holder.answer2View.setText("2." + answers.get(1));
            holder.answer3View.setText("3." + answers.get(2));
            holder.answer4View.setText("4." + answers.get(3));
            holder.answer5View.setText("5." + answers.get(4));

        } else {
            // An empty list hides all five slots, so the item shows no question lines.
            holder.answer1View.setVisibility(View.GONE);
            holder.answer2View.setVisibility(View.GONE);
            holder.answer3View.setVisibility(View.GONE);
            holder.answer4View.setVisibility(View.GONE);
            holder.answer5View.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled view sends the current message's
        // questions rather than those of an earlier one. Slot n sends answers.get(n-1), and a slot
        // set to GONE receives no taps.
        holder.answer1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answers != null && answers.size() >= 0) {
                    // The reply goes to the target id of the message being shown.
                    sendAnswerMessage(answers.get(0), message.getTargetId());
                }
            }
        });

        holder.answer2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answers != null && answers.size() >= 1) {
                    sendAnswerMessage(answers.get(1), message.getTargetId());
                }
            }
        });

        holder.answer3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answers != null && answers.size() >= 2) {
                    sendAnswerMessage(answers.get(2), message.getTargetId());
                }
            }
        });

        holder.answer4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answers != null && answers.size() >= 3) {
                    sendAnswerMessage(answers.get(3), message.getTargetId());
                }
            }
        });

        holder.answer5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answers != null && answers.size() >= 4) {
                    sendAnswerMessage(answers.get(4), message.getTargetId());
                }
            }
        });

    }

    @Override
    public Spannable getContentSummary(QuickQuestionBean data) {
        // Every quick-question message gets the same fixed summary text.
        return new SpannableString("\u5927\u5bb6\u90fd\u5728\u95ee");
    }

    /**
     * Taps on the item as a whole do nothing; sending is driven only by the per-line listeners set
     * in bindView.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onItemClick(View view, int position, QuickQuestionBean data, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null root, as in the shop card provider.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_quick_anwser, null);
        ViewHolder holder = new ViewHolder();
        holder.answer1View = (TextView) view.findViewById(R.id.tv_answer1);
        holder.answer2View = (TextView) view.findViewById(R.id.tv_answer2);
        holder.answer3View = (TextView) view.findViewById(R.id.tv_answer3);
        holder.answer4View = (TextView) view.findViewById(R.id.tv_answer4);
        holder.answer5View = (TextView) view.findViewById(R.id.tv_answer5);
        // This tag is what bindView casts back to ViewHolder.
        view.setTag(holder);
        return view;
    }


    /**
     * 发送消息
     */
    private void sendAnswerMessage(String content, String targetId) {
        // Wraps the question text as a plain text message and addresses it to targetId with the
        // GROUP conversation type.
        TextMessage textMessage = TextMessage.obtain(content);
        Message message = Message.obtain(targetId, Conversation.ConversationType.GROUP, textMessage);

        // Passes null for both optional string arguments. The callback has three paths (attached,
        // success, error), and each one only writes a log line, so the item view gets no feedback
        // on the send result.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.e(TAG, "\u6d88\u606f\u53d1\u9001\u524d\u56de\u8c03, \u56de\u8c03\u65f6\u6d88\u606f\u5df2\u5b58\u50a8\u6570\u636e\u5e93");
            }

            @Override
            public void onSuccess(Message message) {
                Log.e(TAG, "\u6d88\u606f\u53d1\u9001\u6210\u529f");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "\u6d88\u606f\u53d1\u9001\u5931\u8d25");
            }
        });
    }


}
