// Stand-in for the app's archive backend (the real server is not available): accounts and SMS
// codes - phone check, SMS code (printed instead of sent), registration, password login (which
// forces the account's other device out over the websocket), account by id, logout.
package standin.archive;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

class UserApi {

    static void addRoutes(final ArchiveServer server) {
        final Store store = server.store();

        server.route("/archive/user/checkPhone.do", r -> {
            String phone = r.param("userPhone");
            if (phone.isEmpty()) {
                return Api.fail("请输入手机号");
            }
            if (store.isPhoneRegistered(phone)) {
                return Api.fail("该手机号已注册");
            }
            return Api.ok("该手机号可以注册", null);
        });

        server.route("/archive/sms/appSendsms.do", r -> {
            String phone = r.param("phoneNum");
            if (phone.isEmpty()) {
                return Api.fail("请输入手机号");
            }
            String code = store.newSmsCode(phone);
            // the stand-in SMS gateway
            System.out.println("SMS to " + phone + ": " + code);
            return Api.ok("发送成功", null);
        });

        server.route("/archive/sms/checkSmsCode.do", r -> {
            if (!store.checkSmsCode(r.param("phoneNum"), r.param("vertifyCode"))) {
                return Api.fail("验证码错误");
            }
            return Api.ok("验证成功", null);
        });

        server.route("/archive/user/register.do", r -> Api.ok("注册成功", store.register(r.param("accountFullName"),
                r.param("account"), r.param("userPhone"), r.param("password"), r.param("invitedCode"))));

        server.route("/archive/user/loginByPassword", r -> {
            Set<String> replaced = new HashSet<>();
            JsonObject account = store.login(r.param("account"), r.param("password"), r.param("deviceId"), replaced);
            if (account == null) {
                return Api.fail("账号或密码错误");
            }
            server.sendToDevices(account.get("id").getAsString(), replaced, ArchiveServer.KICK_MESSAGE);
            return Api.ok("登录成功", account);
        });

        server.route("/archive/user/findUserById.do", r -> {
            JsonObject account = store.account(parseId(r.param("userId")));
            if (account == null) {
                return Api.fail("用户不存在");
            }
            return Api.ok("查询成功", account);
        });

        server.route("/archive/user/Logout.do", r -> {
            store.logout(parseId(r.param("userId")), r.param("deviceId"));
            return Api.ok("退出成功", null);
        });
    }

    /** The id, or 0 (no account has it) when the text is not a number. */
    static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
