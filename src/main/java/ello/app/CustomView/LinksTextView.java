package ello.app.CustomView;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose web links, e-mail addresses and phone numbers can be tapped.
 */
public class LinksTextView extends TextView {

    public LinksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called before setText, so that the text set next gets its links.
     */
    public void BeforeSetText(String texto) {
        setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
