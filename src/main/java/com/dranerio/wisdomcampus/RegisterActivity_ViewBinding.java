/*
 * Connects RegisterActivity's fields and clicks to its layout. The constructor finds each required
 * view under a root view, casts it into the matching field, and gives both buttons a debouncing
 * click listener that forwards to onViewClicked. unbind reverses this by clearing the fields and
 * listeners, and a binding can be unbound only once.
 */
package com.dranerio.wisdomcampus;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;
    private View verifyCodeBtnView;
    private View registerBtnView;

    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Searches under the window's decor view, so setContentView must already have run, as
        // RegisterActivity.onCreate does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;
        // A missing view or a wrong type makes these lookups throw, with the field's name in the
        // message.
        target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
        target.verifyCodeEt = Utils.findRequiredViewAsType(source, R.id.verify_code_et, "field 'verifyCodeEt'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.verify_code_btn, "field 'verifyCodeBtn' and method 'onViewClicked'");
        target.verifyCodeBtn = Utils.castView(view, R.id.verify_code_btn, "field 'verifyCodeBtn'", Button.class);
        this.verifyCodeBtnView = view;
        // The debouncing listener turns rapid repeated taps into a single onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
        target.confirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.confirm_password_et, "field 'confirmPasswordEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onViewClicked'");
        target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
        this.registerBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    public void unbind() {
        RegisterActivity target = this.target;
        if (target == null) {
            // A second unbind throws here because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.phoneEt = null;
            target.verifyCodeEt = null;
            target.verifyCodeBtn = null;
            target.passwordEt = null;
            target.confirmPasswordEt = null;
            target.registerBtn = null;
            // Listeners are removed so the views no longer reach the activity through the
            // anonymous listener classes.
            this.verifyCodeBtnView.setOnClickListener(null);
            this.verifyCodeBtnView = null;
            this.registerBtnView.setOnClickListener(null);
            this.registerBtnView = null;
        }
    }
}
