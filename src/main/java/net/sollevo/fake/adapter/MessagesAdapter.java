/*
 * Shows a conversation's messages in a RecyclerView, using each message's status code as its view
 * type to pick the left bubble, the right bubble or the time-row layout. When bound, a message
 * that follows one from the same side gets a repetition bubble and shifted margins; other messages
 * get the normal bubble for their side and zero margins. Image messages load through Glide, hide
 * the text time and check icon in favour of imageTime and statusMessagesImage, and open
 * FullScreenShowImageActivity when tapped. Time rows show the chat's creation time rather than a
 * message.
 */
package net.sollevo.fake.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.activities.FullScreenShowImageActivity;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MyViewHolder> {

    private List<Message> messageList;
    /**
     * The chat whose creation time fills the time rows (view type 11).
     */
    private Chat chat;
    /**
     * An Activity rather than a Context, because the image click calls overridePendingTransition,
     * which only Activity has.
     */
    private Activity mContext;
    private LayoutInflater inflater;

    public MessagesAdapter(Activity context, Chat chat, List<Message> messageList) {
        mContext = context;
        this.chat = chat;
        this.messageList = messageList;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh. The old list is left untouched.
     */
    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    /**
     * Holds the views of any of the three row layouts, looked up once per created row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView time;
        TextView imageTime;
        CardView cardView;
        ImageView imageFile;
        ImageView statusMessages;
        ImageView statusMessagesImage;
        FrameLayout imageFileContainer;
        LinearLayout bubble;
        LinearLayout parent;

        MyViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {

            messageText = itemView.findViewById(R.id.message_text);
            imageFileContainer = itemView.findViewById(R.id.imageFileContainer);
            cardView = itemView.findViewById(R.id.cardView);
            imageFile = itemView.findViewById(R.id.image_file);
            statusMessages = itemView.findViewById(R.id.status_messages);
            statusMessagesImage = itemView.findViewById(R.id.statusMessagesImage);
            time = itemView.findViewById(R.id.time);
            imageTime = itemView.findViewById(R.id.imageTime);
            bubble = itemView.findViewById(R.id.bubble);
            parent = itemView.findViewById(R.id.parent);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is the message status returned by getItemViewType; for example, status 4
        // inflates bubble_right.
        View view;

        // view types 1 and 2 use the left bubble, 11 is a time row, the rest use the right bubble
        if (viewType == 1) {

            view = inflater.inflate(R.layout.bubble_left, parent, false);

        } else if (viewType == 2) {

            view = inflater.inflate(R.layout.bubble_left, parent, false);

        } else if (viewType == 11) {

            view = inflater.inflate(R.layout.bubble_time, parent, false);

        } else {
            view = inflater.inflate(R.layout.bubble_right, parent, false);
        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        System.out.println(position);

        final Message message = messageList.get(position);

        // Two messages from one side
        if (messageList.size() > 1) {

            // At position 0 this reads index -1, which the catch below covers.
            try {
                // Only the previous message is compared. In a run of three received messages, the
                // second and third get the repetition bubble and the first keeps the normal one.
                Message previousMessage = messageList.get(position - 1);

                // A message following one from the same side gets the repetition bubble and an
                // offset row. Otherwise the layout's own bubble and margins are used.
                if (previousMessage.isReceived() && message.isReceived()) {
                    //Two received Message
                    // set bubble repetition left
                    holder.bubble.setBackground(ContextCompat.getDrawable(mContext, R.drawable
                            .bubble_left_repetition));

                    // These margins are raw pixel values, not dp: the row shifts 53px from the
                    // start and the text 6px.
                    RecyclerView.LayoutParams parentParams = (RecyclerView.LayoutParams) holder
                            .parent.getLayoutParams();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        parentParams.setMarginStart(53);
                    parentParams.setMargins(53, 0, 0, 0);

                    LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder
                            .messageText.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        messageParams.setMarginStart(6);
                    messageParams.setMargins(6, 0, 0, 0);

                    // A new card params object replaces the layout's, so earlier card margins are
                    // dropped. Images get 15px on every side; text gets 6px at the sides and 4px
                    // at the bottom.
                    FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


                    // message type 6 is an image
                    if (message.getMessageType() == 6) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            cardViewParams.setMarginEnd (15);
                            cardViewParams.setMarginStart(15);
                        }
                        cardViewParams.setMargins(15, 15, 15, 15);
                        holder.cardView.setLayoutParams(cardViewParams);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            cardViewParams.setMarginEnd(6);
                            cardViewParams.setMarginStart(6);
                        }
                        cardViewParams.setMargins(6, 0, 6, 4);
                        holder.cardView.setLayoutParams(cardViewParams);
                    }
                } else if (previousMessage.isSend() && message.isSend()) {

                    //Two sent Messages
                    // set bubble repetition right
                    holder.bubble.setBackground(ContextCompat.getDrawable(mContext, R.drawable
                            .bubble_right_repetition));

                    // Mirrors the received case on the end side: the row sits 53px from the end,
                    // the check icon 15px and the text 6px.
                    RecyclerView.LayoutParams parentParams = (RecyclerView.LayoutParams) holder
                            .parent.getLayoutParams();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        parentParams.setMarginEnd(53);
                    parentParams.setMargins(0, 0, 53, 0);

                    LinearLayout.LayoutParams statusMessageParams = (LinearLayout.LayoutParams)
                            holder.statusMessages.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        statusMessageParams.setMarginEnd(15);
                    statusMessageParams.setMargins(0, 0, 15, 0);

                    FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    if (message.getMessageType() == 6) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            cardViewParams.setMarginEnd (15);
                            cardViewParams.setMarginStart(15);
                        }
                        cardViewParams.setMargins(15, 15, 15, 15);
                        holder.cardView.setLayoutParams(cardViewParams);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            cardViewParams.setMarginEnd(6);
                            cardViewParams.setMarginStart(6);
                        }
                        cardViewParams.setMargins(6, 0, 6, 4);
                        holder.cardView.setLayoutParams(cardViewParams);
                    }


                    LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder
                            .messageText.getLayoutParams();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        messageParams.setMarginEnd(6);

                    messageParams.setMargins(0, 0, 6, 0);
                } else {
                    // A holder last bound to a repetition gets the layout's own bubble and
                    // margins back.
                    holder.bubble.setBackground(ContextCompat.getDrawable(mContext, message
                            .isReceived() ? R.drawable.bubble_left_background : R.drawable
                            .bubble_right_background));

                    ((RecyclerView.LayoutParams) holder.parent.getLayoutParams())
                            .setMargins(0, 0, 0, 0);
                    ((LinearLayout.LayoutParams) holder.messageText.getLayoutParams())
                            .setMargins(0, 0, 0, 0);
                    ((LinearLayout.LayoutParams) holder.statusMessages.getLayoutParams())
                            .setMargins(0, 0, 0, 0);
                    // Restoring the side's background and zeroing the margins undoes a repetition
                    // bind, and the card gets fresh MATCH_PARENT params with no margins.
                    holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

            } catch (IndexOutOfBoundsException e) {
                // Reached at position 0, where there is no previous message. The row then keeps
                // whatever bubble and margins its layout or its last bind gave it.
                e.printStackTrace();
            }
        }

        // view type 11 is a time row
        if (getItemViewType(position) == 11) {
            // Time rows show the chat's creation time, not the message's.
            holder.time.setText(chat.getCratedAt());
        } else {

            // Other rows show the message's own time here. Image messages hide this view and put
            // it in imageTime, so a recycled row shows it, the text and the check icon again.
            holder.time.setText(message.getTime());
            holder.time.setVisibility(View.VISIBLE);
            holder.statusMessages.setVisibility(View.VISIBLE);

            holder.messageText.setText(message.getMessage());
            holder.messageText.setVisibility(View.VISIBLE);


            if (message.getMessageType() == 6) {

                // Text equal to the R.string.image string is hidden; any other caption stays
                // shown.
                if (message.getMessage().equals(mContext.getString(R.string.image))) {
                    holder.messageText.setText("");
                    holder.messageText.setVisibility(View.GONE);
                }

                // The text time and check icon are hidden; imageTime and statusMessagesImage carry
                // the same information instead.
                holder.statusMessages.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.imageTime.setText(message.getTime());

                holder.imageFileContainer.setVisibility(View.VISIBLE);
                //read file
                Glide.with(mContext).load(message.getImage()).apply(new RequestOptions().diskCacheStrategy
                        (DiskCacheStrategy.ALL)).into(holder.imageFile);
            } else {
                // hide image
                holder.imageFileContainer.setVisibility(View.GONE);
            }
            //set status message: 3 = one check, 4 = two checks, 5 = two blue checks
            if (message.getMessageStatus() == 3) {

                // Both icons are set so that whichever variant is visible shows the right marks.
                // Statuses other than 3, 4 and 5 leave both icons unchanged.
                holder.statusMessagesImage.setImageResource(R.drawable.ic_done_gray_24dp);
                holder.statusMessages.setImageResource(R.drawable.ic_done_gray_24dp);

            } else if (message.getMessageStatus() == 4) {

                holder.statusMessagesImage.setImageResource(R.drawable.ic_done_all_gray_24dp);
                holder.statusMessages.setImageResource(R.drawable.ic_done_all_gray_24dp);

            } else if (message.getMessageStatus() == 5) {

                holder.statusMessagesImage.setImageResource(R.drawable.ic_done_all_blue_24dp);
                holder.statusMessages.setImageResource(R.drawable.ic_done_all_blue_24dp);

            }

            // The listener captures this bind's final message, so a tap opens the image of the
            // message last bound to the row. Non-image rows set no listener here.
            if (message.getMessageType() == 6)
                holder.imageFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes the image under the key "image". The new screen slides in from
                        // the left while this one slides out to the right.
                        Intent intent = new Intent(mContext, FullScreenShowImageActivity.class);
                        intent.putExtra("image", message.getImage());
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(android.R.anim.slide_in_left, android
                                .R.anim.slide_out_right);


                    }
                });

        }


    }


    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Returns the status code, so the status drives both the layout choice in onCreateViewHolder
     * and the check icons in onBindViewHolder; for example, 11 means a time row and 1 or 2 the
     * left bubble.
     */
    @Override
    public int getItemViewType(int position) {
        return messageList.get(position).getMessageStatus();
    }

    /**
     * Overloads Object.notify(). It refills the held list in place, and since the constructor kept
     * the caller's list rather than a copy, that list changes too. A null list is replaced by the
     * argument.
     */
    public void notify(List<Message> messages) {
        if (messageList != null) {
            messageList.clear();
            messageList.addAll(messages);
        } else {
            messageList = messages;
        }

        notifyDataSetChanged();
    }


}
