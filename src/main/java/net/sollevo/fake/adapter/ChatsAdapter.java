/*
 * Shows one row per Chat in a RecyclerView: the contact name and image, the last message text and
 * time, an unread count badge, a mute icon and delivery check marks. Most views get their colour,
 * visibility or layout params set on each bind, because rows are recycled between chats and would
 * otherwise keep another chat's state. Parts of the row layout are rebuilt in code: the mute icon
 * is anchored differently depending on whether the badge shows, and the message text moves to sit
 * after the check icon when one is shown. removeItem deletes through Util before changing the
 * list, and notify refills the list in place.
 */
package net.sollevo.fake.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.instachat.emojilibrary.model.layout.EmojiTextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.MyViewHolder> {

    /**
     * The empty list is only a starting value; the constructor replaces it with the caller's list.
     * If the caller passes null, notify later adopts its argument as the list.
     */
    private List<Chat> chats = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public ChatsAdapter(Context context, List<Chat> chats) {
        mContext = context;
        this.chats = chats;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Frees the parent's cached drawing bitmap each time a new row view is created.
        parent.destroyDrawingCache();
        return new MyViewHolder(inflater.inflate(R.layout.chat_row_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Chat chatLastMessage = chats.get(position);

        holder.userName.setText(chatLastMessage.getContactName());

        holder.messageText.setText(chatLastMessage.getMessage());

        holder.messageTime.setText(chatLastMessage.getTime());

        // A positive count shows the badge in the unread colour; a zero or negative count takes
        // the else branch.
        if (chatLastMessage.getNumberOfUnreadMessage() > 0) {
            // A recycled row may carry the read colour and the re-anchored mute icon from the
            // else branch, so both are set back.
            holder.messageTime.setTextColor(ContextCompat.getColor(mContext,
                    R.color.whatsFakeUnread));
            holder.messageUnread.setVisibility(View.VISIBLE);
            holder.messageUnread.setText(String.valueOf(chatLastMessage.getNumberOfUnreadMessage()));

            // The mute icon sits directly below the time, to the start of the badge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // START_OF exists only from API 17 on, so it is added only there. LEFT_OF is added on
            // every version so that older devices still place the icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                params.addRule(RelativeLayout.START_OF, R.id.messageUnread);
            params.addRule(RelativeLayout.LEFT_OF, R.id.messageUnread);
            params.addRule(RelativeLayout.BELOW, R.id.messageTime);
            holder.mute.setLayoutParams(params);
        } else {
            //change color if not unread message
            holder.messageTime.setTextColor(ContextCompat.getColor(mContext,
                    R.color.whatsFakeTextColor));
            //don't show unread message
            holder.messageUnread.setVisibility(View.INVISIBLE);

            // Without a badge, the mute icon lines up with the end edge of the time, directly
            // under it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                params.addRule(RelativeLayout.ALIGN_END, R.id.messageTime);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.messageTime);
            params.addRule(RelativeLayout.BELOW, R.id.messageTime);
            holder.mute.setLayoutParams(params);
        }

        // Visibility is set apart from placement, so a muted chat shows the icon at whichever
        // anchor the branch above chose.
        if (chatLastMessage.isMute()) {
            holder.mute.setVisibility(View.VISIBLE);
        } else {
            holder.mute.setVisibility(View.INVISIBLE);
        }

        Glide.with(mContext).load(chatLastMessage.getContactImage()).into(holder.userImage);

        // While the contact is typing, the last message text is replaced by the typing string in
        // the unread colour, and the image and check icons are hidden.
        if (chatLastMessage.isTyping()) {

            holder.messageText.setText(mContext.getString(R.string.typing));
            holder.messageText.setTextColor(ContextCompat.getColor(mContext,
                    R.color.whatsFakeUnread));

            holder.messageImage.setVisibility(View.GONE);

            holder.messageStatus.setVisibility(View.GONE);

        } else {

            // Resets the colour that the typing branch may have left on a recycled row.
            holder.messageText.setTextColor(ContextCompat.getColor(mContext,
                    R.color.whatsFakeTextColor));

            // statuses 1 and 2 show no check marks
            if (chatLastMessage.getMessageStatus() == 2 || chatLastMessage
                    .getMessageStatus() == 1) {
                // With no check icon, the text sits directly under the name with a 5dp top gap.
                holder.messageStatus.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.userName);
                params.setMargins(0, (int) Util.convertDpToPixel(5, mContext), 0, 0);
                holder.messageText.setLayoutParams(params);
            } else {
                // The text is placed to the right of the check icon (and to its end on API 17+),
                // 3dp away, with the same 5dp gap under the name.
                holder.messageStatus.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.userName);
                params.setMargins((int) Util.convertDpToPixel(3, mContext), (int)
                        Util.convertDpToPixel(5, mContext), 0, 0);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart((int) Util.convertDpToPixel(3, mContext));
                    params.addRule(RelativeLayout.END_OF, R.id.messageStatus);
                }

                params.addRule(RelativeLayout.RIGHT_OF, R.id.messageStatus);
                holder.messageText.setLayoutParams(params);


                // 3 = one check, 4 = two checks, 5 = two blue checks
                if (chatLastMessage.getMessageStatus() == 3)
                    holder.messageStatus.setImageResource(R.drawable.ic_done_gray_24dp);
                else if (chatLastMessage.getMessageStatus() == 4)
                    holder.messageStatus.setImageResource(R.drawable.ic_done_all_gray_24dp);
                else if (chatLastMessage.getMessageStatus() == 5)
                    holder.messageStatus.setImageResource(R.drawable.ic_done_all_blue_24dp);
                else
                    holder.messageStatus.setVisibility(View.GONE);
            }


            // message type 6 is an image
            if (chatLastMessage.getMessageType() == 6) {

                // This edits the params object the status branch has just set, so it must run
                // after that branch; run earlier, the fresh params created there would drop these
                // margins. setMargins overwrites the left and top margins: for example, status 4
                // with an image gives 29dp left and 6dp top instead of 3dp and 5dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        holder.messageText.getLayoutParams();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    layoutParams.setMarginStart((int) Util.convertDpToPixel(29, mContext));
                System.out.println("Constants.MESSAGE_IS_IMAGE");
                layoutParams.setMargins((int) Util.convertDpToPixel(29, mContext), (int)
                        Util.convertDpToPixel(6, mContext), 0, 0);


                // The image icon shows only for image messages; the else branch hides it on
                // recycled rows.
                holder.messageImage.setVisibility(View.VISIBLE);

            } else {
                holder.messageImage.setVisibility(View.GONE);
            }
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView userImage;
        EmojiTextView userName;
        EmojiTextView messageText;
        TextView messageTime;
        TextView messageUnread;
        ImageView messageStatus;
        ImageView messageImage;
        ImageView mute;

        MyViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            messageText = itemView.findViewById(R.id.messageText);
            messageTime = itemView.findViewById(R.id.messageTime);
            messageUnread = itemView.findViewById(R.id.messageUnread);
            messageStatus = itemView.findViewById(R.id.messageStatus);
            messageImage = itemView.findViewById(R.id.messageImage);
            mute = itemView.findViewById(R.id.mute);
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Deletes the chat and then its messages under the same id. Because && stops at the first
     * false, the messages are deleted only if the chat delete succeeds. The row leaves the list
     * only when both return true, so if the message delete fails the list stays unchanged.
     */
    public void removeItem(int position) {
        if (Util.getUtil().deleteChat(chats.get(position).getId()) && Util.getUtil()
                .deleteMessages(chats.get(position).getId())) {
            chats.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, chats.size());
        }
    }



    /**
     * Another overload of Object.notify(): it clears and refills the held list in place, or adopts
     * the argument when none is held, then redraws all rows.
     */
    public void notify(List<Chat> chats) {
        if (this.chats != null) {
            this.chats.clear();
            this.chats.addAll(chats);
        } else {
            this.chats = chats;
        }

        notifyDataSetChanged();
    }


}
