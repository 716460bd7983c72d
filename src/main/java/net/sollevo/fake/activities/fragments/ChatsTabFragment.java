package net.sollevo.fake.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.activities.MessagesActivity;
import net.sollevo.fake.adapter.ChatsAdapter;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.listener.ClickListener;
import net.sollevo.fake.listener.RecyclerTouchListener;
import net.sollevo.fake.model.Chat;

/**
 * The Chats page: the stored chats, read again each time the page resumes. A tap opens the chat's
 * messages; a long press deletes it.
 */
public class ChatsTabFragment extends Fragment implements ClickListener {

    private final List<Chat> chats = new ArrayList<>();
    private ChatsAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new ChatsAdapter(getActivity(), chats);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, this));
        // The home pager is turned over in right-to-left; the page turns back so that it reads
        // the right way round.
        if (Util.isRTL()) {
            view.setRotationY(180);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notify(Util.getUtil().getChats());
    }

    @Override
    public void onClick(RecyclerView recyclerView, View view, int position) {
        Intent intent = new Intent(getActivity(), MessagesActivity.class);
        intent.putExtra("chat", chats.get(position));
        startActivity(intent);
    }

    @Override
    public void onLongClick(RecyclerView recyclerView, View view, int position) {
        adapter.removeItem(position);
    }
}
