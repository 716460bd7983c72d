/*
 * Stand-in for the emoji library's edit text (no registry serves it here); emoji are plain
 * characters in it.
 */
package br.com.instachat.emojilibrary.model.layout;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
