/*
 * A chat message listing quick questions, sent as UTF-8 JSON through GsonUtils in encode and the
 * byte[] constructor, or through a Parcel as a string list.
 */
package com.ralbetra.park.business.data.bean.rongim;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.ralbetra.park.publicview.utils.GsonUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷提问消息: the questions a customer may tap to ask. The body travels as the Gson JSON of this object (UTF-8).
 */
@MessageTag(value = "IM:QuestionMsg", flag = 3)
@SuppressLint("ParcelCreator")
public class QuickQuestionBean extends MessageContent {
    /**
     * Never null: every assignment below keeps this list or replaces a null with a list.
     */
    private List<String> questionList = new ArrayList<>();

    public QuickQuestionBean() {
    }

    /**
     * A null decode, a missing list or a thrown error keeps the empty list made above.
     */
    public QuickQuestionBean(byte[] data) {
        try {
            QuickQuestionBean bean = GsonUtils.INSTANCE.fromJson(new String(data, Charset.forName("UTF-8")), QuickQuestionBean.class);
            if (bean != null && bean.questionList != null) {
                questionList = bean.questionList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QuickQuestionBean(Parcel in) {
        // Fills the list made at construction; readStringList needs that list to exist.
        in.readStringList(questionList);
    }

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> questionList) {
        // Null becomes a new empty list; a given list is kept as is, not copied.
        this.questionList = questionList == null ? new ArrayList<String>() : questionList;
    }

    @Override
    public byte[] encode() {
        return GsonUtils.INSTANCE.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes a real list, matching what the Parcel constructor reads into.
        dest.writeStringList(questionList);
    }

    public static final Creator<QuickQuestionBean> CREATOR = new Creator<QuickQuestionBean>() {
        @Override
        public QuickQuestionBean createFromParcel(Parcel in) {
            return new QuickQuestionBean(in);
        }

        @Override
        public QuickQuestionBean[] newArray(int size) {
            return new QuickQuestionBean[size];
        }
    };
}
