/*
 * Base activity that gives subclasses short toasts and one reusable progress dialog, shown and
 * dismissed around long operations.
 */
package com.dranerio.wisdomcampus;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showNormalProgressDialog(String message) {
        // Created once and then reused, so later calls only change the message. Because it is not
        // cancelable, Back cannot close it; only dismissNormalProgressDialog does.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissNormalProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so both a failure
        // callback and a completion callback may call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
