/*
 * Stand-in for the emoji library's keyboard panel (no registry serves it here): a row of a few
 * emoji; tapping one puts it into the edit text at the cursor.
 */
package br.com.instachat.emojilibrary.model.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmojiKeyboardLayout extends LinearLayout {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22",
            "\uD83D\uDC4D", "\u2764\uFE0F"};

    public EmojiKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepareKeyboard(Activity activity, final EmojiEditText editText) {
        removeAllViews();
        for (final String emoji : EMOJI) {
            TextView key = new TextView(activity);
            key.setText(emoji);
            key.setTextSize(28);
            key.setPadding(16, 16, 16, 16);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            addView(key);
        }
    }
}
