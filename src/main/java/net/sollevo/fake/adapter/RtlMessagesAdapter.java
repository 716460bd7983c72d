package net.sollevo.fake.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;

/**
 * MessagesAdapter for a right-to-left locale: the same binding, with mirrored bubbles, a received
 * message on the right and a sent one on the left.
 */
public class RtlMessagesAdapter extends MessagesAdapter {

    public RtlMessagesAdapter(Activity context, Chat chat, List<Message> messageList) {
        super(context, chat, messageList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout;
        if (viewType == 1 || viewType == 2) {
            layout = R.layout.bubble_left_rtl;
        } else if (viewType == 11) {
            layout = R.layout.bubble_time;
        } else {
            layout = R.layout.bubble_right_rtl;
        }
        return new MyViewHolder(inflater.inflate(layout, parent, false));
    }
}
