/*
 * Binds rows of an app-history cursor to list items that show an app's name, a time line and its
 * icon. Each bind moves the cursor to the row's position and reads the NAME, LASTUSEDTIME and
 * PACKAGENAME columns by name, so the cursor must stay open while the list shows it. changeCursor
 * closes the previous cursor when a fragment swaps in a fresh query. Icons come from a table keyed
 * by package name that is passed in, not loaded per row.
 */
package com.daltadex.apphistory;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.ViewHolder> {
    /**
     * Owned by this adapter once passed in, since changeCursor closes it. May be null, and then
     * getItemCount reports zero rows.
     */
    private Cursor appscursor;
    private Context context;
    private PackageManager packageManager;
    /**
     * Keyed by package name. A row whose package has no entry gets its icon cleared in
     * onBindViewHolder.
     */
    private Hashtable<String, Drawable> appicons;

    /**
     * Shared by all instances. format(Object) takes the epoch-millisecond long from LASTUSEDTIME
     * and gives a 12-hour time with AM/PM marker, then the day, the abbreviated month name and a
     * four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "hh:mm a dd-MMM-yyyy");

    /**
     * Holds the three child views of an item_appslist row, looked up once per inflated view so
     * that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView appnameTextView, apptimeTextView;
        ImageView appicon;

        public ViewHolder(View itemView) {
            super(itemView);
            appnameTextView = itemView.findViewById(R.id.app_name);
            apptimeTextView = itemView.findViewById(R.id.app_time);
            appicon = itemView.findViewById(R.id.app_icon);
        }
    }

    /**
     * The icon table is kept by reference, so entries put into that same table later show up on
     * the next bind.
     */
    public AppsListAdapter(Context context, Cursor appscursor, Hashtable<String, Drawable> appicons) {
        this.context = context;
        this.appscursor = appscursor;
        this.appicons = appicons;

        this.packageManager = context.getPackageManager();
    }

    /**
     * Closes the old cursor and swaps in the new one. The caller must call notifyDataSetChanged
     * afterwards, as the fragments do.
     */
    public void changeCursor(Cursor appscursor) {
        // After changeCursor(null) the adapter reports zero rows until a new cursor arrives.
        if (this.appscursor != null) {
            this.appscursor.close();
        }
        this.appscursor = appscursor;
    }

    @Override
    public AppsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appslist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppsListAdapter.ViewHolder holder, int position) {
        // Positions map one to one onto cursor rows, since getItemCount is the cursor's row count.
        appscursor.moveToPosition(position);

        String name = appscursor.getString(appscursor.getColumnIndex("NAME"));
        holder.appnameTextView.setText(name);

        long time = appscursor.getLong(appscursor.getColumnIndex("LASTUSEDTIME"));

        // A zero in LASTUSEDTIME is taken to mean no recorded use.
        if (time != 0) {
            String lastusedtime = dateFormat.format(time);
            holder.apptimeTextView.setText("Last Opened @ " + lastusedtime);
            holder.apptimeTextView.setTextColor(Color.parseColor("#9C27B0"));
        } else {
            // Never opened: show the install time instead
            try {
                String packageName = appscursor.getString(appscursor.getColumnIndex("PACKAGENAME"));

                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

                // Uses a numeric month (dd-MM-yyyy), unlike the abbreviated month name in the
                // last-opened format.
                SimpleDateFormat installDateFormat = new SimpleDateFormat(
                        "hh:mm a dd-MM-yyyy");
                String installTime = installDateFormat.format(new Date(packageInfo.firstInstallTime));

                holder.apptimeTextView.setText("Installed @ " + installTime);
                holder.apptimeTextView.setTextColor(Color.parseColor("#9C27B0"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The time text is blanked so that a recycled row does not keep the time of the
                // app it showed before.
                holder.apptimeTextView.setText("");
            }
        }

        Drawable iconDrawable = appicons.get(appscursor.getString(appscursor.getColumnIndex("PACKAGENAME")));
        // A null drawable clears the icon a recycled row may still hold.
        holder.appicon.setImageDrawable(iconDrawable);

    }

    @Override
    public int getItemCount() {
        // A null cursor, as after a fragment's onDestroyView, gives an empty list instead of a
        // crash.
        return appscursor != null ? appscursor.getCount() : 0;
    }
}
