/*
 * Shows the unused apps tab from the cursor given by AppHistoryUtil.getCursorNotUsed, bound
 * through AppsListAdapter with the shared icon table. Unlike the other tabs it takes no sort
 * order: refreshView accepts sortBy but reruns the same query, and the adapter closes the old
 * cursor. onDestroyView closes the current cursor when the view goes away.
 */
package com.daltadex.apphistory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UnusedAppsFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Read only in refreshView, where a null value means onCreateView has not run yet.
     */
    SharedPreferences preferences;
    AppsListAdapter appsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unused, container, false);

        mRecyclerView = view.findViewById(R.id.RecyclerView);

        preferences = getActivity().getSharedPreferences("APP_HISTORY", Context.MODE_PRIVATE);

        // No sort argument, so the saved currentsort has no effect on this tab.
        appsListAdapter = new AppsListAdapter(getActivity().getApplicationContext(), AppHistoryUtil.getCursorNotUsed(), Icons.getInstance().getAppicons());

        mAdapter = appsListAdapter;

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list goes with the view, so its cursor is closed; onCreateView opens a new one.
        appsListAdapter.changeCursor(null);
    }

    @Override
    public void refreshView(int sortBy) {
        if (preferences != null && appsListAdapter != null) {
            // sortBy is ignored here. The list changes only when the data behind the query has
            // changed.
            appsListAdapter.changeCursor(AppHistoryUtil.getCursorNotUsed());
            appsListAdapter.notifyDataSetChanged();
        }
    }

}
