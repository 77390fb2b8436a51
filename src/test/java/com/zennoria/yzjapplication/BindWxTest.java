/*
 * Drives the WeChat binding screen against the stub server: a bind with an openId and the right
 * password, and refusals with no openId or a wrong password. Success is checked through the
 * server's user record, the saved session and the next started screen.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zennoria.yzjapplication.activity.*;
import com.zennoria.yzjapplication.bean.UserConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindWxTest extends AppTestBase {

    private Bind_WX_Activity open(String openId, String password) {
        // The screen reads the openId from the shared UserConfig singleton, so it must be set
        // before the activity starts.
        UserConfig.instance().openId = openId;
        Bind_WX_Activity a = start(Bind_WX_Activity.class);
        // This phone belongs to stub user 1002, whose openid and token the assertions below check.
        type(a, R.id.edit_phone, "13800000002");
        type(a, R.id.edit_password, password);
        return a;
    }

    @Test
    public void bindsOpenIdAndOpensMainPage() {
        click(open("wx-open-1", "123456"), R.id.login_commit);
        waitToast("绑定成功");
        assertEquals("wx-open-1", server.users.get(1002).openid);
        UserConfig saved = UserConfig.loadUserConfig(app);
        assertTrue(saved.isWXLogin);
        assertEquals(Integer.valueOf(1002), server.tokens.get(saved.token));
        assertEquals(Main_Page_Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusesWithoutOpenIdOrWithWrongPassword() {
        // With a null openId the screen refuses before any request, so the bind_err toast is
        // already there with no wait.
        Bind_WX_Activity a = open(null, "123456");
        click(a, R.id.login_commit);
        assertEquals(a.getString(R.string.bind_err), ShadowToast.getTextOfLatestToast());
        click(open("wx-open-1", "654321"), R.id.login_commit);
        waitToast("密码错误");
        // Exactly two toasts: the local refusal and the server's wrong-password reply.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(server.users.get(1002).openid);
        assertNull(nextStarted());
        // The rules link on the first screen still works after the failed binds and opens the user
        // protocol page.
        click(a, R.id.tx_roule);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("article/detail?type=userprotocol&html=1"));
    }
}
