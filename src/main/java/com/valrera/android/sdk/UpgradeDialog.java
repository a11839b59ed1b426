/*
 * Shows an update prompt built from an UpdateInfo and reports the user's choice. The constructor
 * inflates and fills the layout, so the dialog is ready once it is built. A listener set through
 * setOnUpdateClickListener hears the update button, and a forced update leaves that button as the
 * only way out.
 */
package com.valrera.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.utils.UpgradeHelper;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private OnUpdateClickListener mUpdateListener;

    public UpgradeDialog(Context context, UpgradeHelper.UpdateInfo info) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_layout_update);
        setUpdateInfoView(info);
    }

    /**
     * Version, size and time are appended to the text each label already holds in the layout,
     * while the description replaces its text.
     */
    private void setUpdateInfoView(UpgradeHelper.UpdateInfo info) {
        TextView tvUpdateVersion = findViewById(R.id.updateVersion);
        tvUpdateVersion.append(info.versionName + "");
        TextView tvUpdateSize = findViewById(R.id.updateSize);
        tvUpdateSize.append(info.updateSize + "");

        TextView tvUpdateTime = findViewById(R.id.updateTime);
        tvUpdateTime.append(info.updateTime + "");

        TextView updateDesc = findViewById(R.id.updateDesc);
        updateDesc.setText(info.updateDesc + "");

        findViewById(R.id.update).setOnClickListener(this);
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        // A forced update hides the cancel button and ignores the back key, so the dialog can only
        // be left through the update button.
        if (info.force) {
            cancel.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            cancel.setVisibility(View.VISIBLE);
            setCancelable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The update button dismisses rather than cancels, so a cancel listener fires only for the
        // cancel button or the back key.
        if (v.getId() == R.id.update) {
            if (mUpdateListener != null) {
                mUpdateListener.onClick();
            }
            dismiss();
        } else if (v.getId() == R.id.cancel) {
            cancel();
        }
    }

    public void setOnUpdateClickListener(OnUpdateClickListener listener) {
        this.mUpdateListener = listener;
    }

    interface OnUpdateClickListener {
        void onClick();
    }
}
