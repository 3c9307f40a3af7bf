/*
 * Dialog fragment listing the given titles; a tap is forwarded to the caller's AdapterView
 * item-click listener, and show adds the fragment under a fixed tag.
 */
package com.weldemex.kuozhi.clean.module.main.study;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import com.weldemex.kuozhi.ui.base.clean.BaseDialogFragment;

import java.util.ArrayList;

public class ReplayListFragment extends BaseDialogFragment {
    /**
     * Both fields are set only by newInstance and not through arguments, so instances must be
     * built with it before showing.
     */
    private ArrayList<String> mTitles;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public static ReplayListFragment newInstance(ArrayList<String> titles, AdapterView.OnItemClickListener listener) {
        ReplayListFragment fragment = new ReplayListFragment();
        fragment.mTitles = titles;
        fragment.mOnItemClickListener = listener;
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, "ReplayListFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener receives the dialog's ListView, a null item view, and the tapped index as
        // both position and id; tapping the third title calls onItemClick(list, null, 2, 2).
        return new AlertDialog.Builder(requireContext())
                .setItems(mTitles.toArray(new String[0]), (dialog, which) ->
                        mOnItemClickListener.onItemClick(((AlertDialog) dialog).getListView(), null, which, which))
                .create();
    }
}
