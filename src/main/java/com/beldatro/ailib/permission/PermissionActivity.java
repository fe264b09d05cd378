/*
 * Explains and requests runtime permissions for a PermissionRequester handed over through its
 * static pending slot. The activity takes and clears that slot in onCreate, shows the title and
 * description, and when the positive button is tapped asks the system for the permissions. If any
 * permission is still missing after the system answers, the text switches to the settings tip and
 * the button opens this app's details page; finishWith reports the outcome and closes.
 */
package com.beldatro.ailib.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.beldatro.ailib.R;

/**
 * 权限说明弹窗：展示标题和说明后申请权限；被拒绝后展示设置提示，可跳转到应用设置
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    private PermissionRequester requester;
    private TextView reasonView;
    private TextView positiveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking and clearing the slot means a recreated or second launch finds null and closes at
        // once, without a callback.
        requester = PermissionRequester.pending;
        PermissionRequester.pending = null;
        if (requester == null) {
            finish();
            return;
        }
        setContentView(R.layout.permission_activity_layout);
        TextView titleView = findViewById(R.id.permission_reason_title);
        // The title is optional; without one the layout's own text stays.
        if (requester.title != null) {
            titleView.setText(requester.title);
        }
        reasonView = findViewById(R.id.permission_reason);
        reasonView.setText(requester.description);
        positiveBtn = findViewById(R.id.positive_btn);
        positiveBtn.setOnClickListener(v -> requestPermissions(requester.permissions, REQUEST_CODE));
        findViewById(R.id.negative_btn).setOnClickListener(v -> finishWith(false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays are not read; every permission is checked again, so a partial grant
        // counts as not granted.
        if (requester.allGranted(this)) {
            finishWith(true);
            return;
        }
        reasonView.setText(requester.settingsTip);
        positiveBtn.setText(R.string.core_permission_dialog_positive_setting_text);
        positiveBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            // Denied is reported right away; a grant made later in settings is not reported to
            // this callback.
            startActivity(intent);
            finishWith(false);
        });
    }

    private void finishWith(boolean granted) {
        if (granted) {
            requester.callback.onGranted();
        } else {
            requester.callback.onDenied();
        }
        finish();
    }
}
