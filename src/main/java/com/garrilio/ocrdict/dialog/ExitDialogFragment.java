/*
 * Shows the exit confirmation dialog. When AppConfig.showInterstitial is on, the context
 * constructor creates a medium rectangle ad banner and starts loading it, and onCreateDialog
 * places it in an alert dialog with exit and cancel buttons. Exit calls
 * MainActivity.callSuperBackPressed, so the host activity must be a MainActivity. onStart fixes
 * the window width to fit the banner. onDismiss detaches the banner from its parent, because a
 * view can have only one parent and a later dialog built by this fragment needs to add it again.
 */
package com.garrilio.ocrdict.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garrilio.ocrdict.AppConfig;
import com.garrilio.ocrdict.MainActivity;
import com.garrilio.ocrdict.R;

/**
 * 应用退出时用到的对话框
 * （出现位置：Activity-->MainActivity）
 * 本类需要在对话框内添加广告，所以需要访问Context数据。
 */
@SuppressLint("ValidFragment")
public class ExitDialogFragment extends DialogFragment {
    /**
     * Null when ads are off or the fragment came from the no-argument constructor. One view serves
     * every dialog this fragment builds.
     */
    private AdView adView = null;

    /**
     * The framework recreates a shown dialog with this constructor, for example after a rotation.
     * That dialog has no ad.
     */
    public ExitDialogFragment() {
    }

    public ExitDialogFragment(Context context) {
        // 根据AppConfig的配置确定是否展示广告
        if (AppConfig.showInterstitial) {
            // Loading starts at construction, before any dialog exists.
            adView = new AdView(context);
            adView.setTag("app_exit_ad_banner");
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    public static ExitDialogFragment newInstance(Context context) {
        ExitDialogFragment fragment = new ExitDialogFragment(context);
        // The arguments bundle is empty. The ad view exists only in the field, so a recreated
        // fragment has none.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_dialog_exit_title);
        if (null != adView) {
            // With no ad, the dialog holds only the title and the two buttons.
            builder.setView(adView);
        }
        builder.setPositiveButton(R.string.alert_dialog_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).callSuperBackPressed();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing runs onDismiss, which frees the banner from its parent.
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is not being shown as one, so there is no window to
        // size.
        if (getDialog() == null) {
            return;
        }

        // AlertDialog 的宽度固定为广告横幅宽度加上窗口的左右内边距
        View decorView = getDialog().getWindow().getDecorView();
        // For example, a 300 px banner with 24 px of decor padding on each side gives a width of
        // 348.
        int width = getResources().getDimensionPixelSize(R.dimen.quit_ad_banner_width) + decorView.getPaddingLeft() + decorView.getPaddingRight();
        // The height wraps the content
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent is the container the alert dialog made for setView. Removing the banner from
        // it lets a later dialog add it again.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view is destroyed runs onDismiss, which detaches the ad view. State
        // may already be saved here, as on a rotation.
        dismissAllowingStateLoss();
        super.onDestroyView();
    }
}
