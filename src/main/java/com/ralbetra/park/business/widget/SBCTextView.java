/*
 * Draws its text itself instead of through TextView, breaking it into lines character by character
 * rather than by word. onDraw measures the available width, asks autoSplit for the lines and
 * paints each at x 0 on its own baseline. autoSplit uses the lineNum field, read from the lineNum
 * XML attribute by the two-argument constructor, to cap the line count and end the last line with
 * "...".
 */
package com.ralbetra.park.business.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralbetra.park.business.R;

@SuppressLint("AppCompatCustomView")
public class SBCTextView extends TextView {
    /**
     * -1 means no line limit; only the two-argument constructor replaces it.
     */
    private int lineNum = -1;

    public SBCTextView(Context context) {
        super(context);
    }

    public SBCTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SBCTextView);

        lineNum = typedArray.getInteger(R.styleable.SBCTextView_lineNum, -1);

        typedArray.recycle();
    }

    public SBCTextView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Baselines start at one line height (descent minus ascent) and step by that plus the font's
     * leading. One measured "字" is taken off the width because autoSplit ends a line only after it
     * overflows, so each line can exceed the width by one character.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //不要调用 super.onDraw(canvas);

        //文本画笔
        TextPaint textPaint = getPaint();

        //字体属性
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        //行距
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;

        //预留一个中文字的宽度
        String[] newLines = autoSplit(getText().toString(), textPaint, getWidth() - textPaint.measureText("字"));

        //基线
        float startY = lineHeight;

        for (String newLine : newLines) {
            canvas.drawText(newLine, 0, startY, textPaint);
            startY += (fontMetrics.leading + lineHeight);
        }
    }

    /**
     * 文本自动分割，不是按照词的分割，否则暂时想不出来怎么弄分割。
     */
    private String[] autoSplit(String content, Paint textPaint, float width) {
        String[] newLines;

        int length = content.length();

        float textWidth = textPaint.measureText(content);

        if (textWidth <= width) {
            newLines = new String[1];
            newLines[0] = content;
            return newLines;
        }

        int start = 0, end = 1, i = 0;

        // Estimated from the total width, e.g. 250 px of text in a 100 px width gives ceil(2.5) =
        // 3 slots.
        int lines = (int) Math.ceil(textWidth / width); //预计行数

        if (lineNum != -1) {

            newLines = new String[(lines > lineNum ?  lineNum : lines)];

            // end grows by one character per pass; a line is emitted as soon as content from start
            // to end first measures wider than the limit, and that slice keeps the overflowing
            // character.
            while (start < length) {
                // On the last allowed line, if the remainder is wider than width, the first prefix
                // wider than width minus the width of "..." is cut with "..." appended, ending the split.
                if (i == lineNum - 1) {
                    //最后一行放不下时截断，显示省略号
                    if (textPaint.measureText(content, start, length) > width
                            && textPaint.measureText(content, start, end) > width - textPaint.measureText("...")) {
                        // Cuts only when the remaining text would not fit on this last line, so a
                        // tail that fits falls through and is stored whole by the end == length
                        // check below.
                        newLines[i] = (String) content.subSequence(start, end) + "...";
                        break;
                    }
                } else {
                    if (textPaint.measureText(content, start, end) > width) {
                        newLines[i] = (String) content.subSequence(start, end);
                        start = end;
                        i++;
                    }
                }
                //避免最后一行不满行的情况
                if (end == length) {
                    newLines[i] = (String) content.subSequence(start, end);
                    break;
                }
                end+=1;
            }

        } else {
            // Without a limit, the same scan fills the estimated slots without the ellipsis rule.
            newLines = new String[lines];

            while (start < length) {
                if (textPaint.measureText(content, start, end) > width) {
                    newLines[i] = (String) content.subSequence(start, end);
                    start = end;
                    i++;
                }
                //避免最后一行不满行的情况
                if (end == length) {
                    newLines[i] = (String) content.subSequence(start, end);
                    break;
                }
                end+=1;
            }
        }
        return newLines;
    }

}
