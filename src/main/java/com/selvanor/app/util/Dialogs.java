/*
 * Builds the app's shared dialogs: a plain message box, a message that needs confirming, a
 * two-step delete flow and a picker for the kind of abuse report. The delete flow chains two
 * CancelDialogs: the first one's button 0 opens a confirmation, and its button 0 calls
 * VideoManager.deleteVideo. The result goes back through the optional progress view and callback.
 * The report picker maps each button index to a report type and hands it to
 * FamousUtils.sendReport, which opens ReportActivity.
 */
package com.selvanor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.ui.widget.CancelDialog;

public class Dialogs {

  private static final int BUTTON_SPAM = 0;
  private static final int BUTTON_SOV = 1;
  private static final int BUTTON_HARASSMENT = 2;

  /**
   * Show a simple dialog
   */
  public static void simpleDialog(Context context, String message) {
    // The OK button has a null listener, so a tap only closes the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    builder.setPositiveButton(context.getString(R.string.ok), null);
    builder.show();
  }

  /**
   * The dialog can't be dismissed by back or an outside tap, so OK is the only way out, and the
   * callback always gets true.
   */
  public static void simpleActionDialog(
    Context context,
    String message,
    final OnReturnCallback<Boolean> onReturnCallback) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton(
      context.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          onReturnCallback.onReturn(true);
        }
      });
    builder.show();
  }

  /**
   * Both progressView and onReturnCallback may be null; each use checks for null first. The
   * callback is raw-typed and is only ever given true.
   */
  public static void deleteVideoDialog(
    final Activity activity,
    final FragmentManager fragmentManager,
    final View progressView,
    final String videoId,
    final OnReturnCallback onReturnCallback) {

    // This is the first step. Its button 0 leads to a confirmation and does not delete anything.
    CancelDialog deleteDialog =
        CancelDialog.newInstance(activity.getString(R.string.dialog_report_delete_video));
    deleteDialog.setActionListener(new CancelDialog.ActionListener() {
      @Override
      public void onButtonClick(final CancelDialog dialog, int buttonIndex, View button) {
        switch (buttonIndex) {
          case 0:
            dialog.dismiss();
            // The confirmation has one button, labelled delete, so index 0 is the only button case
            // handled.
            CancelDialog deleteDialog =
                CancelDialog.newInstance(activity.getString(R.string.delete_confirm),
                  1,
                  new String[] { activity.getString(R.string.delete) });
            deleteDialog.setActionListener(new CancelDialog.ActionListener() {
              @Override
              public void onButtonClick(final CancelDialog dialog, int buttonIndex, View button) {
                switch (buttonIndex) {
                  case 0:
                    // The dialog is dismissed before the request starts, so the progress view is
                    // the only sign that work is under way.
                    dialog.dismiss();
                    if (progressView != null) {
                      progressView.setVisibility(View.VISIBLE);
                    }

                    // A new VideoManager is made for each delete, so no manager state outlives
                    // this request.
                    VideoManager videoManager = new VideoManager();
                    videoManager.deleteVideo(videoId, new OnResponseCallback<Boolean>() {
                      @Override
                      public void onSuccess(Boolean response) {
                        if (progressView != null) {
                          progressView.setVisibility(View.GONE);
                        }

                        // The caller is told only on success, after the progress view is hidden.
                        if (onReturnCallback != null) {
                          onReturnCallback.onReturn(true);
                        }
                      }

                      @Override
                      public void onFailure(Exception e) {
                        if (progressView != null) {
                          progressView.setVisibility(View.GONE);
                        }

                        Dialogs.simpleDialog(activity, e.getMessage());
                      }
                    });
                    break;
                }
              }

              @Override
              public void onCancelClick(final CancelDialog dialog, View button) {
                dialog.dismiss();
              }
            });
            // Both steps use the same fragment tag. The first dialog is already dismissed, so only
            // the confirmation is showing.
            deleteDialog.show(fragmentManager, CancelDialog.TAG);
            break;
        }
      }

      @Override
      public void onCancelClick(CancelDialog dialog, View button) {
        dialog.dismiss();
      }
    });
    deleteDialog.show(fragmentManager, CancelDialog.TAG);
  }

  public static void reportAbuseVideoDialog(
    final Activity activity,
    FragmentManager fragmentManager,
    final String videoIdReport) {

    // Button order must match BUTTON_SPAM, BUTTON_SOV and BUTTON_HARASSMENT (indexes 0, 1, 2).
    CancelDialog reportTypeDialog = CancelDialog.newInstance(new String[] {
      activity.getString(R.string.dialog_report_spam),
      activity.getString(R.string.dialog_report_sov),
      activity.getString(R.string.dialog_report_harrassment) });

    reportTypeDialog.setActionListener(new CancelDialog.ActionListener() {
      @Override
      public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
        // The dialog is dismissed before the switch, so a tap on any button closes it; an index
        // outside 0–2 does nothing more.
        dialog.dismiss();
        switch (buttonIndex) {
          case BUTTON_SPAM:
            // The ReportType constants are passed as the int report type that sendReport expects.
            FamousUtils.sendReport(activity, videoIdReport, UserRemoteRepository.ReportType.SPAM);
            break;

          case BUTTON_SOV:
            FamousUtils.sendReport(activity, videoIdReport, UserRemoteRepository.ReportType.SEX_OR_VIOLENCE);
            break;

          case BUTTON_HARASSMENT:
            FamousUtils.sendReport(activity, videoIdReport, UserRemoteRepository.ReportType.IS_OFFENSIVE);
            break;
        }
      }

      @Override
      public void onCancelClick(CancelDialog dialog, View button) {
        dialog.dismiss();
      }
    });
    reportTypeDialog.show(fragmentManager, CancelDialog.TAG);
  }
}
