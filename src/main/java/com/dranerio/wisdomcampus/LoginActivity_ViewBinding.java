/*
 * Binds LoginActivity's views and click handler by id. The constructors look up each required view
 * under the source view (the window's decor view by default), cast it, and store it in the
 * activity's field. They also attach debouncing click listeners that all call onViewClicked. The
 * three clickable views are kept here so unbind can detach their listeners. unbind clears every
 * bound field and can succeed only once.
 */
package com.dranerio.wisdomcampus;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;
    private View loginBtnView;
    private View registerTvView;
    private View resetPasswordTvView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // The decor view is the default source, so the content view must already be set before
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;
        // Throws with the quoted field description if the id is missing or the view has another
        // type, so a layout mismatch shows up at bind time.
        target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
        target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
        target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
        this.loginBtnView = view;
        // After one click, the debouncing listener ignores further clicks until the main looper
        // runs again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The local view variable is reused for each clickable id; each view is saved in its own
        // field before the variable is reassigned.
        view = Utils.findRequiredView(source, R.id.register_tv, "field 'registerTv' and method 'onViewClicked'");
        target.registerTv = Utils.castView(view, R.id.register_tv, "field 'registerTv'", TextView.class);
        this.registerTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_password_tv, "field 'resetPasswordTv' and method 'onViewClicked'");
        target.resetPasswordTv = Utils.castView(view, R.id.reset_password_tv, "field 'resetPasswordTv'", TextView.class);
        this.resetPasswordTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    public void unbind() {
        LoginActivity target = this.target;
        // target doubles as the bound flag: a second unbind finds null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.phoneEt = null;
            target.passwordEt = null;
            target.loginBtn = null;
            target.registerTv = null;
            target.resetPasswordTv = null;
            // The anonymous listeners capture the activity, so removing them before dropping the
            // view references stops the views from holding the activity.
            this.loginBtnView.setOnClickListener(null);
            this.loginBtnView = null;
            this.registerTvView.setOnClickListener(null);
            this.registerTvView = null;
            this.resetPasswordTvView.setOnClickListener(null);
            this.resetPasswordTvView = null;
        }
    }
}
