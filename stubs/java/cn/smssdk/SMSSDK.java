// Stand-in for the SMS verification SDK's SMSSDK: sends a 4-digit code by the phone's own SMS
// (android.telephony.SmsManager) and checks the code the user types against the last one sent.
package cn.smssdk;

import android.telephony.SmsManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new ArrayList<>();
    private static final Map<String, String> LAST_CODES = new HashMap<>();
    private static final Random RANDOM = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            if (handler != null && !HANDLERS.contains(handler)) {
                HANDLERS.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.remove(handler);
        }
    }

    /**
     * The country argument is ignored here, and the code is kept only in memory per number. The
     * real SDK takes a country code with the number and checks submitted codes on its own service.
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        try {
            SmsManager.getDefault().sendTextMessage(phone, null, "验证码：" + code, null, null);
        } catch (Exception e) {
            notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
            return;
        }
        synchronized (LAST_CODES) {
            LAST_CODES.put(phone, code);
        }
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String lastCode;
        synchronized (LAST_CODES) {
            lastCode = LAST_CODES.get(phone);
        }
        if (lastCode != null && lastCode.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static void notifyHandlers(int event, int result, Object data) {
        List<EventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
