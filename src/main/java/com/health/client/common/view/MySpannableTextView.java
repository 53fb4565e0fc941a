/*
 * Shortens long text to whichever is shorter, six laid-out lines or a caller-given character
 * count, and appends a clickable "show more" label. Tapping the label swaps in the full text with
 * a "show less" label, which swaps back. Both spannables are built once and each span holds the
 * other, so toggling only calls setText. Lines are measured with a StaticLayout using the target
 * view's paint and width.
 */
package com.health.client.common.view;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.R;

/**
 * 长文本折叠显示：超出限制时截断并追加“显示更多”，点击展开，展开后可“收起”
 */
public class MySpannableTextView extends TextView {

    /** 折叠时最多显示的行数 */
    private static final int MAX_LINES = 6;
    /** 为末尾追加的文字留出的字符数 */
    private static final int MORE_TEXT_ROOM = 12;

    public MySpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 截取字符串，显示在文本框里面
     * @param textString 显示的文本
     * @param maxFirstShowCharCount 超出该字符个数，则进行截断显示
     * @param textView  显示text的控件
     * @param clickListener  更多的点击事件
     */
    public void limitTextViewString(String textString, int maxFirstShowCharCount,
                                    final TextView textView, final View.OnClickListener clickListener) {
        if (textView == null || textString == null) {
            return;
        }
        int width = textView.getWidth();
        // Before layout the width is 0, so a width of 1000 px is assumed for measuring lines.
        if (width == 0) {
            width = 1000;
        }
        int lastCharIndex = getLastCharIndexForLimitTextView(textView, textString, width, MAX_LINES);
        // Text within both the line limit and the character limit is shown as is, with no label.
        if (lastCharIndex < 0 && textString.length() <= maxFirstShowCharCount) {
            textView.setText(textString);
            return;
        }
        // The movement method is what lets the ClickableSpan receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The cut point is the earlier of the two limits. For example, a line limit at index 300
        // with a maximum of 200 cuts at 200; text that fits the lines but is too long also cuts at
        // the maximum.
        if (lastCharIndex > maxFirstShowCharCount || lastCharIndex < 0) {
            lastCharIndex = maxFirstShowCharCount;
        }
        String showText;
        // A cut that lands on a newline, or within the first 12 characters, is kept as is.
        // Otherwise 12 characters are dropped to make room for the label, so a cut at 200 keeps
        // the first 188.
        if (textString.charAt(lastCharIndex) == '\n' || lastCharIndex <= MORE_TEXT_ROOM) {
            showText = textString.substring(0, lastCharIndex);
        } else {
            showText = textString.substring(0, lastCharIndex - MORE_TEXT_ROOM);
        }
        String moreText = textView.getResources().getString(R.string.widgets_show_more);
        String lessText = textView.getResources().getString(R.string.widgets_show_less);
        // Both texts end with "..." before their label, including the expanded one.
        final SpannableString collapsed = new SpannableString(showText + "..." + moreText);
        final SpannableString expanded = new SpannableString(textString + "..." + lessText);
        // The span covers only the trailing label, so only the label reacts to taps.
        collapsed.setSpan(new SwitchSpan(textView, expanded, clickListener),
                collapsed.length() - moreText.length(), collapsed.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        expanded.setSpan(new SwitchSpan(textView, collapsed, clickListener),
                expanded.length() - lessText.length(), expanded.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(collapsed);
    }

    /** 返回限制行数内最后一个字符的 index，不超出则返回 -1 */
    private int getLastCharIndexForLimitTextView(TextView tv, String content, int width, int limitLine) {
        TextPaint tp = tv.getPaint();
        StaticLayout layout = new StaticLayout(content, tp, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (layout.getLineCount() > limitLine) {
            // getLineStart(limitLine) is the first character after the allowed lines, so
            // subtracting 1 gives the last shown character. For example, if line seven starts at
            // 240, the method returns 239.
            return layout.getLineStart(limitLine) - 1;
        }
        return -1;
    }

    /** 点击后切换到另一段文字（展开/收起） */
    private static class SwitchSpan extends ClickableSpan {
        private final TextView mTextView;
        private final CharSequence mTarget;
        private final View.OnClickListener mClickListener;

        SwitchSpan(TextView textView, CharSequence target, View.OnClickListener clickListener) {
            mTextView = textView;
            mTarget = target;
            mClickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mTextView.getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            mTextView.setText(mTarget);
            // The caller's listener is put back only if one was given; with null, the view is left
            // with no click listener.
            mTextView.setOnClickListener(null);
            // 延迟恢复外部点击，避免本次点击同时触发它
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mClickListener != null) {
                        mTextView.setOnClickListener(mClickListener);
                    }
                }
            }, 20);
        }
    }
}
