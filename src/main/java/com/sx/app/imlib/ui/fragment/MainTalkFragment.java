package com.sx.app.imlib.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sx.smartcampus.R;

/**
 * The chat tab: the conversations that the IM client holds. The IM service is a local stand-in
 * that never receives a message, so the tab shows its empty state.
 */
public class MainTalkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_talk, container, false);
    }
}
