/*
 * Two callbacks, for short and long presses, each receiving the RecyclerView, item view and
 * position.
 */
package net.sollevo.fake.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ClickListener {
    void onClick(RecyclerView recyclerView, View view, int position);

    void onLongClick(RecyclerView recyclerView, View view, int position);
}
