/*
 * Tests SMS-code login: sending a code, logging in with the code the stub server recorded,
 * refusing empty or wrong input, and restoring the send button after its countdown across a stop
 * and restart. Success is checked through the main-page intent, the saved session and the server's
 * token map.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennoria.yzjapplication.activity.Code_LoginActivity;
import com.zennoria.yzjapplication.activity.Main_Page_Activity;
import com.zennoria.yzjapplication.bean.UserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LoginTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndOpensMainPageAsNewTask() {
        Code_LoginActivity activity = start(Code_LoginActivity.class);
        type(activity, R.id.edit_phone, "13800000001");
        click(activity, R.id.register_key);
        waitToast("验证码已发送");
        // While the countdown runs, the send button takes no clicks.
        assertFalse(activity.findViewById(R.id.register_key).isClickable());
        // lastSmsCode returns the code the server recorded for this phone, so the right code is
        // typed.
        type(activity, R.id.edit_key, server.lastSmsCode("13800000001"));
        click(activity, R.id.register_commit);
        waitToast("登录成功");

        Intent main = nextStarted();
        assertEquals(Main_Page_Activity.class.getName(), main.getComponent().getClassName());
        // The main page opens as a new task with the login screen cleared beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        UserConfig saved = UserConfig.loadUserConfig(app);
        assertTrue(saved.isLogin);
        assertFalse(saved.isWXLogin);
        assertEquals("1001", saved.uid);
        assertEquals(Integer.valueOf(1001), server.tokens.get(saved.token));
    }

    @Test
    public void refusesEmptyFieldsAndWrongCode() {
        Code_LoginActivity activity = start(Code_LoginActivity.class);
        // With the phone empty, asking for a code is refused with the empty-phone toast.
        click(activity, R.id.register_key);
        waitToast("手机号码不能为空");
        type(activity, R.id.edit_phone, "13800000001");
        click(activity, R.id.register_commit);
        waitToast("验证码不能为空");
        // A wrong code is refused by the server, and nothing is saved or started.
        type(activity, R.id.edit_key, "000000");
        click(activity, R.id.register_commit);
        waitToast("验证码错误");
        assertNull(nextStarted());
        assertFalse(UserConfig.loadUserConfig(app).isLogin);
    }

    @Test
    public void sendButtonComesBackAfterCountdownThroughStopAndRestart() {
        // The controller is kept so the test can drive pause, stop, restart and resume itself.
        ActivityController<Code_LoginActivity> screen =
                Robolectric.buildActivity(Code_LoginActivity.class).setup();
        Code_LoginActivity activity = screen.get();
        type(activity, R.id.edit_phone, "13800000001");
        click(activity, R.id.register_key);
        waitToast("验证码已发送");
        screen.pause().stop();
        // idleFor advances the main looper's clock; here 10 seconds pass while the screen is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        screen.restart().start().resume();
        // 10 plus 115 seconds is 125 in all, and by then the test expects the countdown over and
        // the button back in its first state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(115));

        View button = activity.findViewById(R.id.register_key);
        assertTrue(button.isClickable());
        assertFalse(button.isSelected());
        assertEquals("获取验证码", text(activity, R.id.register_key));
    }
}
