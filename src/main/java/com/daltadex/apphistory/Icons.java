/*
 * Process-wide holder of the package-name-to-icon table, which MainActivity fills at startup and
 * the list fragments read when they build their adapters.
 */
package com.daltadex.apphistory;

import android.graphics.drawable.Drawable;

import java.util.Hashtable;

public class Icons {
    private static Icons icons = new Icons();
    Hashtable<String,Drawable> appicons = new Hashtable<>();

    public static Icons getInstance(){
        return icons;
    }

    public Icons(){
    }

    public void setAppicons(Hashtable<String,Drawable> appicons){
        // Replaces the table rather than filling it, so adapters built earlier keep the old table.
        this.appicons = appicons;
    }

    public Hashtable<String,Drawable> getAppicons(){
        return appicons;
    }
}
