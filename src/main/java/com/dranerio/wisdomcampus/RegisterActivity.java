/*
 * Runs phone registration in two stages. The verify button validates the number, starts a
 * 60-second resend countdown and asks SMSSDK to send a code. The register button validates the
 * form, shows a progress dialog and submits the code. SMSSDK results reach eventHandler, which
 * moves them to the main thread and turns each into a code for mWeakHandler: 101 code sent, 102
 * sending failed, 103 code accepted, 104 code rejected. Only 103 calls the repository to register,
 * passing the MD5 of the trimmed password. onCreate registers eventHandler and onDestroy
 * unregisters it.
 */
package com.dranerio.wisdomcampus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.badoo.mobile.util.WeakHandler;
import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.remote.User;
import com.dranerio.wisdomcampus.utils.MD5;
import com.dranerio.wisdomcampus.utils.RegexUtil;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.verify_code_et)
    EditText verifyCodeEt;
    @BindView(R.id.verify_code_btn)
    Button verifyCodeBtn;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.confirm_password_et)
    EditText confirmPasswordEt;
    @BindView(R.id.register_btn)
    Button registerBtn;
    private UserRepositoryImpl mUserRepository;
    private CountDownTimer timer;
    /**
     * Declared before mWeakHandler, but it reads that field only inside afterEvent, which runs
     * after construction and after onCreate has registered this handler.
     */
    EventHandler eventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            // Copies event, result and data into a Message, so a handler on the main looper can
            // act on them on the UI thread; a new Handler is made for each event.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            (new Handler(Looper.getMainLooper(), new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    // Events other than getting or submitting a code send nothing.
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            RegisterActivity.this.mWeakHandler.sendEmptyMessage(101);
                        } else {
                            RegisterActivity.this.mWeakHandler.sendEmptyMessage(102);
                            ((Throwable)data).printStackTrace();
                        }
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            RegisterActivity.this.mWeakHandler.sendEmptyMessage(103);
                        } else {
                            RegisterActivity.this.mWeakHandler.sendEmptyMessage(104);
                            ((Throwable)data).printStackTrace();
                        }
                    }

                    return false;
                }
            })).sendMessage(msg);
        }
    };
    /**
     * Applies each result code to the UI on the main thread.
     */
    private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    RegisterActivity.this.showToast(RegisterActivity.this.getString(R.string.verify_code_have_send));
                    break;
                // CountDownTimer.cancel does not call onFinish, so the button's enabled state,
                // label, color and background are reset here by hand, letting the user request
                // again at once.
                case 102:
                    RegisterActivity.this.showToast(RegisterActivity.this.getString(R.string.verify_code_send_error));
                    RegisterActivity.this.timer.cancel();
                    RegisterActivity.this.verifyCodeBtn.setEnabled(true);
                    RegisterActivity.this.verifyCodeBtn.setText(RegisterActivity.this.getString(R.string.retrieve));
                    RegisterActivity.this.verifyCodeBtn.setTextColor(RegisterActivity.this.getResources().getColor(R.color.colorAccent));
                    RegisterActivity.this.verifyCodeBtn.setBackgroundDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.button_style_verify));
                    break;
                case 103:
                    // Phone and password are read again when the code is accepted, so the current
                    // field contents are what get registered.
                    String userNumber = RegisterActivity.this.phoneEt.getText().toString().trim();
                    String passwordMd5 = MD5.encode(RegisterActivity.this.passwordEt.getText()
                            .toString().trim());
                    RegisterActivity.this.mUserRepository.register(userNumber, passwordMd5, new RepositoryCallBack<User>() {
                        // On success the user is sent to LoginActivity and this screen closes.
                        public void succeed(User data) {
                            RegisterActivity.this.showToast("注册成功！");
                            LoginActivity.startActivity(RegisterActivity.this, null);
                            RegisterActivity.this.finish();
                        }

                        // The progress dialog is dismissed both here and in onComplete.
                        public void failed(String message) {
                            RegisterActivity.this.dismissNormalProgressDialog();
                            RegisterActivity.this.showToast(message);
                        }

                        public void onComplete() {
                            RegisterActivity.this.dismissNormalProgressDialog();
                        }
                    });
                    break;
                // Hides the dialog shown when register was pressed and reports that the code was
                // wrong.
                case 104:
                    RegisterActivity.this.dismissNormalProgressDialog();
                    RegisterActivity.this.showToast(RegisterActivity.this.getString(R.string.verify_code_verify_error));
            }

            return false;
        }
    });

    /**
     * extras may be null; when given, all its extras are copied onto the launch intent.
     */
    public static void startActivity(Context context, Intent extras) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, RegisterActivity.class);
        if (extras != null) {
            mIntent.putExtras(extras);
        }

        context.startActivity(mIntent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        this.mUserRepository = new UserRepositoryImpl(this);
        SMSSDK.registerEventHandler(this.eventHandler);
        // 60000 ms with 1000 ms ticks: each tick shows the whole seconds left before "秒后重发" and
        // keeps the button disabled, and onFinish re-enables it with the retrieve label.
        this.timer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                RegisterActivity.this.verifyCodeBtn.setText(millisUntilFinished / 1000L + "秒后重发");
                RegisterActivity.this.verifyCodeBtn.setTextColor(RegisterActivity.this.getResources().getColor(android.R.color.white));
                RegisterActivity.this.verifyCodeBtn.setBackgroundDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.button_style_verify_press));
                RegisterActivity.this.verifyCodeBtn.setEnabled(false);
            }

            public void onFinish() {
                RegisterActivity.this.verifyCodeBtn.setEnabled(true);
                RegisterActivity.this.verifyCodeBtn.setText(RegisterActivity.this.getString(R.string.retrieve));
                RegisterActivity.this.verifyCodeBtn.setTextColor(RegisterActivity.this.getResources().getColor(R.color.colorAccent));
                RegisterActivity.this.verifyCodeBtn.setBackgroundDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.button_style_verify));
            }
        };
    }

    @OnClick({R.id.verify_code_btn, R.id.register_btn})
    public void onViewClicked(View view) {
        // Both buttons need the trimmed phone number, so it is read before branching.
        String phone = this.phoneEt.getText().toString().trim();
        switch (view.getId()) {
            case R.id.register_btn:
                String password = this.passwordEt.getText().toString().trim();
                String confirmPwd = this.confirmPasswordEt.getText().toString().trim();
                // Checks run in this order, and the first failure shows its toast and stops:
                // phone, password, password format, confirmation present, passwords match, code
                // present.
                if (TextUtils.isEmpty(phone)) {
                    this.showToast(this.getString(R.string.input_phone_number));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    this.showToast("请填写密码");
                    return;
                }

                if (!RegexUtil.isPassword(password)) {
                    this.showToast("请输入6-16字母或者数字密码，区分大小写");
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    this.showToast("请再次输入密码");
                    return;
                }

                if (!password.equals(confirmPwd)) {
                    this.showToast("两次密码输入不一致");
                    return;
                }

                String verifyCode = this.verifyCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    this.showToast(this.getString(R.string.verify_code_number));
                    return;
                }

                // The dialog stays up until the verification result comes back as code 103 or 104.
                this.showNormalProgressDialog("");
                // Uses the same "86" first argument as the request for the code below.
                SMSSDK.submitVerificationCode("86", phone, verifyCode);
                break;
            case R.id.verify_code_btn:
                if (TextUtils.isEmpty(phone)) {
                    this.showToast(this.getString(R.string.input_phone_number));
                    return;
                }

                if (!RegexUtil.isMobileExact(phone)) {
                    this.showToast(this.getString(R.string.input_right_phone_number));
                    return;
                }

                // The countdown starts before the request so the button is disabled at once; if
                // sending fails, code 102 cancels it.
                this.timer.start();
                SMSSDK.getVerificationCode("86", phone);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from calling back into a destroyed activity, and cancelling
        // the timer stops ticks from touching its views.
        SMSSDK.unregisterEventHandler(this.eventHandler);
        this.timer.cancel();
    }
}
