/*
 * Drives a reset-password screen in three stages. First, a validated phone number requests an SMS
 * code through SMSSDK and starts a 60-second countdown on the request button. Next, the reset
 * button checks the passwords locally and submits the code. Only when SMSSDK reports that
 * submission complete is the new password, MD5-hashed, sent through UserRepositoryImpl. SMSSDK
 * results are reposted to the main looper and relayed as what codes 101 to 104 to a WeakHandler,
 * whose callback does the toasts, the button reset and the repository call. The event handler is
 * registered in onCreate and unregistered in onDestroy, which also cancels the timer.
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
import com.dranerio.wisdomcampus.utils.MD5;
import com.dranerio.wisdomcampus.utils.RegexUtil;

public class ResetPasswordActivity extends BaseActivity {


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
    @BindView(R.id.reset_btn)
    Button resetBtn;

    /**
     * Created in onCreate and used only in case 103, after the code has been verified.
     */
    private UserRepositoryImpl mUserRepository;

    /**
     * Launches the screen from any context; extras are copied from extra onto the launch intent
     * when it is non-null, otherwise the intent goes out bare.
     */
    public static void startActivity(Context context, Intent extra){
        Intent intent = new Intent();
        intent.setClass(context, ResetPasswordActivity.class);
        if (extra != null){
            intent.putExtras(extra);
            context.startActivity(intent);
        }else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        mUserRepository = new UserRepositoryImpl(this);

        // Registered here so that the results of code requests and submissions made on this screen
        // reach eventHandler; the matching unregister is in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);

        // 60 000 ms total with a 1 000 ms tick: onTick gets the remaining milliseconds, and
        // integer division shows 42 999 ms as 42. The button stays disabled until onFinish
        // re-enables it and restores its styling.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                verifyCodeBtn.setText(l / 1000 + "秒后重发");
                verifyCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
                verifyCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_verify_press));
                verifyCodeBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                verifyCodeBtn.setEnabled(true);
                verifyCodeBtn.setText(getString(R.string.retrieve));
                verifyCodeBtn.setTextColor(getResources().getColor(R.color.colorAccent));
                verifyCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_verify));
            }
        };

    }

    @OnClick({R.id.reset_btn, R.id.verify_code_btn})
    public void onViewClicked(View view) {
        // The phone number is read once, before the switch, and both branches use it.
        String phone = phoneEt.getText().toString().trim();
        switch (view.getId()) {
            case R.id.verify_code_btn:
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.input_phone_number));
                } else if (!RegexUtil.isMobileExact(phone)) {
                    showToast(getString(R.string.input_right_phone_number));
                } else {
                    // The countdown starts before the request goes out, so the button is disabled
                    // at once; if the request fails, case 102 cancels the timer and restores the
                    // button.
                    timer.start();
                    SMSSDK.getVerificationCode("86",phone);
                }
                break;
            case R.id.reset_btn:
                String password = passwordEt.getText().toString().trim();
                String confirmPassword = confirmPasswordEt.getText().toString().trim();

                // Checks run in order and the first failure shows its toast and stops; the
                // verification code is checked last, only after both passwords are present,
                // well-formed and equal.
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.input_phone_number));
                }else if (TextUtils.isEmpty(password)) {
                    showToast("请填写密码");
                } else if (!RegexUtil.isPassword(password)) {
                    showToast("请输入6-16字母或者数字密码，区分大小写");
                }else if (TextUtils.isEmpty(confirmPassword)) {
                    showToast("请再次输入密码");
                } else if (!password.equals(confirmPassword)) {
                    showToast("两次密码输入不一致");
                } else {
                    String code = verifyCodeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast(getString(R.string.verify_code_number));
                    } else {
                        // This dialog is dismissed by case 104 on a failed verification, or by the
                        // repository callbacks after the reset is attempted.
                        showNormalProgressDialog("");
                        SMSSDK.submitVerificationCode("86", phone, code);
                    }

                }
                break;
        }
    }

    private CountDownTimer timer;

    EventHandler eventHandler = new EventHandler(){

        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            // The event, result and data are packed into arg1, arg2 and obj and handled on a new
            // main-looper handler, where they are turned into the what codes that mWeakHandler
            // understands.
            Message message = new Message();
            message.arg1 = event;
            message.arg2 = result;
            message.obj = data;
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    int event = message.arg1;
                    int result = message.arg2;
                    Object data = message.obj;
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码，校验结果
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            mWeakHandler.sendEmptyMessage(101);
                        } else {
                            // On a failed result, data is cast to Throwable for its stack trace,
                            // so this branch relies on SMSSDK passing an exception as data.
                            mWeakHandler.sendEmptyMessage(102);
                            ((Throwable)data).printStackTrace();
                        }
                    }else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){//提交验证码，校验结果
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            mWeakHandler.sendEmptyMessage(103);
                        } else {
                            mWeakHandler.sendEmptyMessage(104);
                            ((Throwable)data).printStackTrace();
                        }
                    }
                    return false;
                }
            }).sendMessage(message);
        }
    };

    /**
     * Handles only the codes eventHandler sends: 101 and 102 answer a code request, and 103 and
     * 104 answer a code submission.
     */
    private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101://获取验证码的回调
                    showToast(getString(R.string.verify_code_have_send));
                    break;
                case 102://获取验证码的回调的错误信息
                    showToast(getString(R.string.verify_code_send_error));
                    // A failed send stops the countdown early and applies the same enabled state
                    // and styling as onFinish, so the user can request again straight away.
                    timer.cancel();
                    verifyCodeBtn.setEnabled(true);
                    verifyCodeBtn.setText(getString(R.string.retrieve));
                    verifyCodeBtn.setTextColor(getResources().getColor(R.color.colorAccent));
                    verifyCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_verify));
                    break;
                case 103://提交验证码回调
                    // Phone and password are read from the fields again when verification succeeds
                    // rather than at click time, so any edits made while waiting are what gets
                    // sent.
                    String phone = phoneEt.getText().toString().trim();
                    String password = MD5.encode(passwordEt.getText().toString().trim());
                    mUserRepository.resetPassword(phone, password, new RepositoryCallBack<Void>() {
                        @Override
                        public void succeed(Void v) {
                            showToast("重置密码成功！");
                            // On success the user goes to LoginActivity and this screen finishes.
                            LoginActivity.startActivity(ResetPasswordActivity.this, null);
                            finish();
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
                    break;
                case 104://提交验证码回调的错误信息
                    dismissNormalProgressDialog();
                    showToast(getString(R.string.verify_code_verify_error));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further SMSSDK results from reaching eventHandler, and cancelling
        // the timer stops onTick from updating the button after destroy.
        SMSSDK.unregisterEventHandler(eventHandler);
        timer.cancel();
    }
}
