/*
 * Opens ReportActivity for a video with the given report type.
 */
package com.selvanor.app.util;

import android.content.Context;
import android.content.Intent;

import com.selvanor.app.ui.contest.ReportActivity;

public class FamousUtils {

  /**
   * The context must be able to start activities; the dialogs pass an Activity.
   */
  public static void sendReport(Context context, String videoIdReport,
      int reportTypeValue) {
    Intent intentReport = new Intent(context, ReportActivity.class);
    intentReport.putExtra("id", videoIdReport);
    intentReport.putExtra("reportType", reportTypeValue);
    intentReport.putExtra("resourceType", true);
    context.startActivity(intentReport);
  }

}
