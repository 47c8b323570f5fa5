/*
 * initReport and reportStart each call isGuideEnabled on TaskApiImpl's singleton and discard the
 * result; reportStop has an empty body.
 */
package app.report;

import android.content.Context;

import app.ads.core.TaskApiImpl;

public class ReportHelper {

    public static void initReport(Context context) {
        TaskApiImpl.getInstance().isGuideEnabled();
    }

    public static void reportStart(Context context){
        TaskApiImpl.getInstance().isGuideEnabled();
    }

    public static void reportStop(Context context){
    }
}
