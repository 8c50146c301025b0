/*
 * Drives in-app upgrades from version info cached as JSON in Preferences. The check methods
 * compare that info with the running version name. When they differ, a prompt dialog is shown, and
 * its confirm button opens a progress dialog that runs a CspDownloadManager download to a fixed
 * APK path. On completion the file goes to the package installer. All state is static and shared
 * between calls: the two dialogs, a cancelledByUser flag that blocks the download or install after
 * a cancel, and a dialogShowing flag that keeps prompts from stacking.
 */
package com.norrovan.csp.customer.logical;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Version;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.CspDownloadManager;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeOperation {
    /**
     * The last prompt and progress dialogs created are kept so dismissDialogs can close them from
     * outside; each is replaced the next time that kind of dialog is built.
     */
    private static Dialog upgradeDialog;
    private static Dialog processDialog;
    /**
     * Set when the prompt or progress dialog is cancelled, for example by the back key; reset only
     * when a new prompt is shown.
     */
    private static boolean cancelledByUser = false;
    /**
     * Set while a prompt or progress dialog is up; cleared by every dismiss listener, by
     * dismissDialog and when show() throws.
     */
    private static AtomicBoolean dialogShowing = new AtomicBoolean(false);

    public static void dismissDialogs() {
        dismissDialog(upgradeDialog);
        dismissDialog(processDialog);
    }

    public static void checkForceUpgrade(Context context) {
        Preferences pref = Preferences.getInstance(context);
        Version version = Utils.fromJson(pref.getVersionInfo(), Version.class);
        if (version != null) {
            // A force upgrade applies only while the cached version number differs from the
            // installed version name, ignoring case; the skipped-version setting is not consulted
            // here.
            if (version.forceUpgrade && !version.versionNo.equalsIgnoreCase(Utils.getVersionName(context))) {
                showUpgradeDialog(context, version, true);
            }
        }
    }

    public static void checkUpgrade(Context context) {
        checkNewVersion(context, false);
    }

    /**
     * With checkAlways false, a version the user skipped earlier stays silent; true overrides the
     * skip. Example: skipped "2.1" and cached "2.1" give no dialog from checkUpgrade, but
     * checkNewVersion(context, true) shows one, provided existsNewVersion is set and the installed
     * name is not "2.1".
     */
    public static void checkNewVersion(Context context, boolean checkAlways) {
        Preferences pref = Preferences.getInstance(context);
        Version version = Utils.fromJson(pref.getVersionInfo(), Version.class);
        if (version != null) {
            boolean ignored = false;
            if (version.versionNo != null && version.versionNo.equalsIgnoreCase(Application.getAccountPreferences().getIgnoredVersion())) {
                ignored = true;
            }
            if (checkAlways) { ignored = false; }
            if (!ignored && version.existsNewVersion && !version.versionNo.equalsIgnoreCase(Utils.getVersionName(context))) {
                if (context != null) {
                    showUpgradeDialog(context, version, false);
                }
            }
        }
    }

    /**
     * Same test as checkNewVersion but without the skipped-version rule and without UI, so a
     * skipped version still counts as new.
     */
    public static boolean hasNewVersion(Context context) {
        Preferences pref = Preferences.getInstance(context);
        Version version = Utils.fromJson(pref.getVersionInfo(), Version.class);
        if (version != null) {
            if (version.existsNewVersion && !version.versionNo.equalsIgnoreCase(Utils.getVersionName(context))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForceUpgrade(Context context){
        Preferences pref = Preferences.getInstance(context);
        Version version = Utils.fromJson(pref.getVersionInfo(), Version.class);
        if(version != null){
            return version.forceUpgrade && !version.versionNo.equalsIgnoreCase(Utils.getVersionName(context));
        }
        return false;
    }

    private static void showUpgradeDialog(final Context context, final Version version, final boolean forceUpgrade) {
        // Returns without doing anything while any upgrade dialog is marked showing, so repeated
        // checks never stack prompts.
        if (context == null || dialogShowing.get()) {
            return;
        }
        dialogShowing.set(true);
        // Each new prompt starts uncancelled, so a cancel from an earlier dialog does not block
        // this prompt's download.
        cancelledByUser = false;
        final Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing.set(false);
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upgrade_dialog);
        upgradeDialog = dialog;
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);

        Button skipButton = (Button) dialog.findViewById(R.id.upgrade_skip);
        Button okButton = (Button) dialog.findViewById(R.id.upgrade_ok);
        Button okButton2 = (Button) dialog.findViewById(R.id.one_upgrade_ok);
        TextView txt = (TextView) dialog.findViewById(R.id.force_message);
        View layout = dialog.findViewById(R.id.upgrade_button_layout);
        View layout2 = dialog.findViewById(R.id.upgrade_button_layout_one);

        // Force mode shows only the single confirm button and the force message; the two-button
        // row is INVISIBLE rather than GONE, so it still takes its space in the layout.
        if (forceUpgrade) {
            layout2.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
            layout2.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancelledByUser = true;
                dismissDialog(dialog);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records this version as skipped; checkNewVersion reads it back and stays silent
                // for it unless checkAlways is set.
                Application.getAccountPreferences().setIgnoredVersion(version.versionNo);
                dismissDialog(dialog);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismissing first fires the dismiss listener, which clears dialogShowing;
                // startDownload then sets it again, so the flag stays true while the progress
                // dialog is up.
                dismissDialog(dialog);
                if (!cancelledByUser) {
                    startDownload(context, version);
                }
            }
        });
        okButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissDialog(dialog);
                if (!cancelledByUser) {
                    startDownload(context, version);
                }
            }
        });

        TextView message = (TextView) dialog.findViewById(R.id.upgrade_message);
        message.setText("版本:" + version.versionNo + "\n" + version.versionInfo);
        try {
            dialog.show();
        } catch (Exception e) {
            dialogShowing.set(false);
            e.printStackTrace();
        }
    }

    private static void dismissDialog(final Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared in every case, also when the dialog is null or already hidden.
        dialogShowing.set(false);
    }

    private static void startDownload(final Context context, final Version version) {
        // Marked before the progress dialog exists, so no prompt can open during the download.
        dialogShowing.set(true);
        final CspDownloadManager downloadManager = new CspDownloadManager();
        // Every download writes to the same file name under Constants.downloadDir.
        final String filePath = Constants.downloadDir + "Customer" + ".apk";

        final Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing.set(false);
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upgrade_process_dialog);
        processDialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);

        final Button btnCancel = (Button) dialog.findViewById(R.id.upgrade_process_cancel);
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.upgrade_process);
        pb.setProgress(0);
        final TextView tv = (TextView) dialog.findViewById(R.id.upgrade_process_txt);
        // Only the button is hidden for force upgrades; the back key can still cancel the dialog,
        // which sets cancelledByUser and so blocks the install.
        if (version.forceUpgrade) {
            btnCancel.setVisibility(View.INVISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                // The cancel button also stops the transfer, whereas a dialog cancel leaves the
                // download running and only blocks installApk.
                downloadManager.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
                UpgradeOperation.cancelledByUser = true;
            }
        });
        try {
            if (context != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadManager.download(version.versionUrl, filePath);
        downloadManager.setDownLoadEvent(new CspDownloadManager.DownLoadEvent() {

            @Override
            public void onDownloadWork(long downLoadFileAll, long downLoadFileAlled) {
                // Percent done as a float: 512 of 2048 bytes gives 0.25, times 100 is 25, shown as
                // 25 on the bar and as "25%".
                float process = downLoadFileAlled / (float)downLoadFileAll;
                process *= 100;
                pb.setProgress((int)(process));
                tv.setText((int)process + "%");
            }

            @Override
            public void onDownloadPrepare(long totalSize) {
            }

            @Override
            public void onDownloadError() {
                UpgradeOperation.dismissDialog(dialog);
            }

            @Override
            public void onDownloadComplete() {
                UpgradeOperation.dismissDialog(dialog);
                // After a cancelled progress dialog the download may still finish, but the
                // installer is not launched.
                if (!UpgradeOperation.cancelledByUser) {
                    installApk(context, filePath);
                }
            }

        });

    }
    /**
     * Clears the cached version info first, then opens the APK with ACTION_VIEW and the
     * package-archive MIME type; FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not
     * an Activity.
     */
    private static void installApk(Context context, String filePath) {
        Preferences pref = Preferences.getInstance(context);
        pref.setVersionInfo("");
        File file = new File(filePath);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
