package net.sollevo.fake.activities.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.Util;

/**
 * The Status page; it holds no data of its own.
 */
public class StatusTabFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // The home pager is turned over in right-to-left; the page turns back so that it reads
        // the right way round.
        if (Util.isRTL()) {
            view.setRotationY(180);
        }
        return view;
    }
}
