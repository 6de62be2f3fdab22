// Stand-in for the hybrid web engine's UZModule: base class of a native module that runs in a web view's Activity.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = (Activity) webView.getContext();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof ExternalActivity) {
            ((ExternalActivity) mContext).setPendingModule(this);
        }
        mContext.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void insertViewToCurWindow(final View view, final RelativeLayout.LayoutParams params) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) mContext.findViewById(android.R.id.content);
                ViewParent parent = view.getParent();
                if (parent == content) {
                    return;
                }
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                content.addView(view, new FrameLayout.LayoutParams(params));
            }
        });
    }

    public void removeViewFromCurWindow(final View view) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        });
    }
}
