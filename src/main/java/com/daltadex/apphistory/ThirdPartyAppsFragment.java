/*
 * Shows the third party apps tab: a RecyclerView fed by AppsListAdapter over the cursor from
 * AppHistoryUtil.getCursorThirdParty, ordered by the sort saved under currentsort in the
 * APP_HISTORY preferences. The adapter owns that cursor. refreshView replaces it with a fresh
 * query in the requested order, and onDestroyView closes it when the view is torn down.
 * refreshView does nothing until onCreateView has set both preferences and the adapter, so calls
 * made before the view exists are ignored.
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

public class ThirdPartyAppsFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set in onCreateView, and refreshView treats null as no view yet.
     */
    SharedPreferences preferences;

    AppsListAdapter appsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_third_party, container, false);

        mRecyclerView = view.findViewById(R.id.RecyclerView);

        preferences = getActivity().getSharedPreferences("APP_HISTORY", Context.MODE_PRIVATE);

        int sortby = preferences.getInt("currentsort", 1);

        // Passes the application context, which the adapter keeps for PackageManager lookups while
        // binding, and the shared icon table as it stands at this moment.
        appsListAdapter = new AppsListAdapter(getActivity().getApplicationContext(), AppHistoryUtil.getCursorThirdParty(sortby), Icons.getInstance().getAppicons());

        mAdapter = appsListAdapter;

        mRecyclerView.setAdapter(mAdapter);
        // Tells RecyclerView that changes to the items do not resize the list view itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Debug output of the row count.
        System.out.println("sdf: " + appsListAdapter.getItemCount());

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
            // Runs a new query in the requested sort. The adapter closes the previous cursor, and
            // notifyDataSetChanged makes every visible row rebind from the new one.
            appsListAdapter.changeCursor(AppHistoryUtil.getCursorThirdParty(sortBy));
            appsListAdapter.notifyDataSetChanged();
        }
    }
}
