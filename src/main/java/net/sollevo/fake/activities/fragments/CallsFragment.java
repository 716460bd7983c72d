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
import net.sollevo.fake.activities.EditCallActivity;
import net.sollevo.fake.adapter.CallAdapter;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.listener.ClickListener;
import net.sollevo.fake.listener.RecyclerTouchListener;
import net.sollevo.fake.model.Call;

/**
 * The Calls page: the stored calls, read again each time the page resumes. A tap opens the call's
 * editor; a long press deletes it.
 */
public class CallsFragment extends Fragment implements ClickListener {

    private final List<Call> calls = new ArrayList<>();
    private CallAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new CallAdapter(getActivity(), calls);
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
        adapter.notify(Util.getUtil().getCalls());
    }

    @Override
    public void onClick(RecyclerView recyclerView, View view, int position) {
        Intent intent = new Intent(getActivity(), EditCallActivity.class);
        intent.putExtra("call", calls.get(position));
        startActivity(intent);
    }

    @Override
    public void onLongClick(RecyclerView recyclerView, View view, int position) {
        adapter.removeItem(position);
    }
}
