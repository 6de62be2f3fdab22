/*
 * Launcher screen that either skips straight ahead or shows the login form. If a login is already
 * stored, it forwards that user's token and id to WebPageModule and finishes without inflating a
 * layout. Otherwise the login button trims both fields and requires them to be non-empty. It then
 * MD5-hashes the password and calls UserRepositoryImpl.login, and success opens the same main
 * module. BaseActivity's progress dialog is shown before the request and dismissed in failed and
 * onComplete. The two text links launch the register and reset-password screens.
 */
package com.dranerio.wisdomcampus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.data.source.remote.User;
import com.dranerio.wisdomcampus.utils.MD5;

/**
 * 登录，启动页
 */
public class LoginActivity extends BaseActivity {
    /**
     * Package-private so LoginActivity_ViewBinding can assign the fields directly when
     * ButterKnife.bind runs.
     */
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.register_tv)
    TextView registerTv;
    @BindView(R.id.reset_password_tv)
    TextView resetPasswordTv;
    private UserRepositoryImpl mUserRepository;

    /**
     * extras may be null; when present, all of its extras are copied into the launch intent.
     */
    public static void startActivity(Context context, Intent extras) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, LoginActivity.class);
        if (extras != null) {
            mIntent.putExtras(extras);
        }

        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView and ButterKnife.bind leaves the views and
        // mUserRepository null. openMainModule finishes this instance at once, so nothing uses
        // them.
        if (UserPreferences.isLogin()) {
            LocalUser user = UserPreferences.getUser();
            openMainModule(user.getAccesstoken(), user.getUserID());
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Created only on the form path, after binding.
        mUserRepository = new UserRepositoryImpl(this);
    }

    /**
     * The main module receives the token and id under the keys "accesstoken" and "userID".
     * finish() drops this screen from the back stack, so Back from the main module does not return
     * here.
     */
    private void openMainModule(String accessToken, String userID) {
        Intent intent = new Intent();
        intent.putExtra("accesstoken", accessToken);
        intent.putExtra("userID", userID);
        WebPageModule.startActivity(this, intent);
        finish();
    }

    @OnClick({R.id.login_btn, R.id.register_tv, R.id.reset_password_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // Trimming makes whitespace-only input count as empty: "  " triggers the phone
                // toast, and " abc123 " is hashed as "abc123".
                String phone = phoneEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.input_phone_number));
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请填写密码");
                } else {
                    // Shown before the request starts; the failure and completion callbacks both
                    // dismiss it.
                    showNormalProgressDialog("");
                    // The repository receives the 32-character lowercase MD5 hex of the trimmed
                    // password, not the typed text.
                    mUserRepository.login(phone, MD5.encode(password), new RepositoryCallBack<User>() {
                        @Override
                        public void succeed(User user) {
                            // The dialog is left for onComplete to dismiss.
                            openMainModule(user.getAccesstoken(), user.getUserID());
                        }

                        @Override
                        public void failed(String message) {
                            dismissNormalProgressDialog();
                            showToast(message);
                        }

                        @Override
                        public void onComplete() {
                            dismissNormalProgressDialog();
                        }
                    });
                }
                break;
            case R.id.register_tv:
                RegisterActivity.startActivity(this, null);
                break;
            case R.id.reset_password_tv:
                ResetPasswordActivity.startActivity(this, null);
                break;
            default:
                break;
        }
    }
}
