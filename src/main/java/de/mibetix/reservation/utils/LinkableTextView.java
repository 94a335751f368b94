/*
 * Turns the first occurrence of a substring of the shown text into a clickable span that calls a
 * listener. Each call rewraps the current text, keeping earlier spans, so several links can be
 * added in turn.
 */
package de.mibetix.reservation.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.mibetix.reservation.login.RegisterFragment;

/** A text in which parts become underlined links. */
public class LinkableTextView extends TextView {

    public interface LinkableTextViewListener {
        void onLinkClicked();
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLinkText(String linkText, final LinkableTextViewListener listener) {
        SpannableString text = new SpannableString(getText());
        // Only the first match is linked; for example, linking "terms" in "Accept terms" spans
        // indices 7 to 12.
        int start = text.toString().indexOf(linkText);
        text.setSpan(new RegisterFragment.PlainClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onLinkClicked();
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        // Without LinkMovementMethod the span would be drawn but would not receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
