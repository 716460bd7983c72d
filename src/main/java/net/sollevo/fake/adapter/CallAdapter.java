/*
 * Shows a list of Call records in a RecyclerView, one call_row_content row each, with the contact
 * name, the date, a contact image loaded by Glide and an icon chosen from the call's status code.
 * The adapter keeps the list it is given rather than a copy, so removeItem and notify also change
 * the caller's list. removeItem first asks Util to delete the call by id and changes the list only
 * when that returns true. notify swaps in new contents and redraws all rows.
 */
package net.sollevo.fake.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.instachat.emojilibrary.model.layout.EmojiTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Call;

public class CallAdapter extends RecyclerView.Adapter<CallAdapter.MyViewHolder> {

    /**
     * Backing list, the same object the caller passed in. notify sets it to its argument only when
     * it is null.
     */
    private List<Call> data;
    private Context mContext;
    private LayoutInflater inflater;

    public CallAdapter(Context context, List<Call> data) {
        mContext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.call_row_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Call call = data.get(position);

        holder.userName.setText(call.getContactName());

        holder.callText.setText(call.getDate());

        // DiskCacheStrategy.ALL has Glide keep both the source data and the resized image on disk
        // for this load.
        Glide.with(mContext).load(call.getContactImage()).apply(new RequestOptions().diskCacheStrategy
                (DiskCacheStrategy.ALL)).into(holder.userImage);


        // The status view is made visible on every bind because a recycled row can be reused for
        // any call.
        holder.callStatus.setVisibility(View.VISIBLE);
        System.out.println("call.getStatus()) " + call.getStatus());
        // 12 = made call, 13 = missed call, anything else = received call
        if (call.getStatus() == 12) {
            System.out.println("MADE_CALL");
            holder.callStatus.setImageResource(R.drawable.ic_call_made_black_24dp);
        } else if (call.getStatus() == 13) {
            System.out.println("MISSED_CALL");
            holder.callStatus.setImageResource(R.drawable.ic_call_missed_black_24dp);
        } else {
            System.out.println("RECEIVED_CALL");
            holder.callStatus.setImageResource(R.drawable.ic_call_received_black_24dp);
        }

    }

    /**
     * Holds the four views of one row, looked up once when the row is created so that binding does
     * no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        EmojiTextView userName;
        TextView callText;
        ImageView callStatus;

        MyViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            userImage = itemView.findViewById(R.id.contactImage);
            userName = itemView.findViewById(R.id.userName);
            callText = itemView.findViewById(R.id.callText);
            callStatus = itemView.findViewById(R.id.callStatus);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Deletes the call through Util by its id first. The row leaves the list and the screen only
     * when that delete returns true, so a failed delete leaves both unchanged. The range change
     * afterwards rebinds the rows from position on, whose indices have shifted down by one.
     */
    public void removeItem(int position) {
        if (Util.getUtil().deleteCall(data.get(position).getId())) {
            data.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, data.size());
        }
    }

    /**
     * Overloads Object.notify() with a parameter, so it does not wait or wake threads. A held list
     * is cleared and refilled in place and stays the same object; only a null list is replaced by
     * the argument itself. notifyDataSetChanged then redraws every row.
     */
    public void notify(List<Call> calls) {
        if (data != null) {
            data.clear();
            data.addAll(calls);
        } else {
            this.data = calls;
        }

        notifyDataSetChanged();
    }


}
