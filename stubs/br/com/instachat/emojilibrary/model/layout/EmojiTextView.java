/*
 * Stand-in for the emoji library's text view (no registry serves it here); emoji are plain
 * characters in it.
 */
package br.com.instachat.emojilibrary.model.layout;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class EmojiTextView extends AppCompatTextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
