/*
 * Lets MainActivity tell any tab fragment to reload its list in a given sort order.
 */
package com.daltadex.apphistory;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void refreshView(int sortBy);
}
