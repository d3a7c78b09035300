/*
 * Statics shared by the activities: a log tag, the ids of the models on display, and one lazily
 * read SerieList.
 */
package br.com.zenlato.showroom.utils;

import android.content.Context;
import android.util.Log;

import br.com.zenlato.showroom.data.SerieList;

public class Global {

    public static final boolean DEBUG_MODE = false;
    public static final String TAG = "ShowRoom";

    // Ids of the models on display, 0 while none is.
    public static int tvID = 0;
    public static int compareTvID = 0;

    private static SerieList serieList;

    public static void logHeap(Class<?> clazz) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free memory; both it and the maximum are shown in KB after
        // integer division.
        Log.d(TAG, clazz.getSimpleName() + ": heap " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
                + " KB used of " + runtime.maxMemory() / 1024 + " KB");
    }

    /** The series, read once from res/xml/series.xml. */
    public static SerieList getSerieList(Context context) {
        // Only the first call's context reads the file; later calls return the same list whatever
        // context they pass.
        if (serieList == null)
            serieList = new SerieList(context);
        return serieList;
    }
}
