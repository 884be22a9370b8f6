// Stand-in for the app's archive backend (the real server is not available): accounts and SMS
// codes - phone check, SMS code (printed instead of sent), registration (an invite code credits
// its owner's bonus days), password login (which forces the account's other device out over the
// websocket), account by id, logout; the company's accounts - profile and password changes,
// sub-accounts within the edition's limit (a registered phone gets an invitation), invitations
// accepted or declined, deletion, the admin role handed over, the 5-day team-pro trial.
package standin.archive;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UserApi {

    /** modifyAdminInfo.do's fields (AccountManageActivity, AccountModifyDataActivity, AccountMotifyPasswordActivity). */
    private static final String[] MODIFY_KEYS = {"accountCompanyId", "phone", "accountFullName", "password", "account",
            "cityCode", "areaCode", "provinceCode", "invitedCode", "invoiceTitle", "taxpayer", "address", "recPhone",
            "recUserName"};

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

        // only the fields sent (not empty) change
        server.route("/archive/user/modifyAdminInfo.do", r -> {
            Map<String, String> changes = new HashMap<>();
            for (String key : MODIFY_KEYS) {
                if (!r.param(key).isEmpty()) {
                    changes.put(key, r.param(key));
                }
            }
            return Api.ok("修改成功", store.modifyAccount(parseId(r.param("id")), changes));
        });

        server.route("/archive/getConfig/getSubAccountCount.do", r ->
                Api.ok("查询成功", new JsonPrimitive(String.valueOf(store.subAccountLimit(parseId(r.param("userId")))))));

        server.route("/archive/user/addSubAccount.do", r -> Api.ok(store.addSubAccount(parseId(r.param("inviteUserId")),
                r.param("accountCompanyId"), r.param("userPhone"), r.param("accountFullName"), r.param("account"),
                r.param("password")), null));

        server.route("/archive/user/deleteUserById.do", r -> {
            store.deleteSubAccount(parseId(r.param("userId")));
            return Api.ok("删除成功", null);
        });

        server.route("/archive/user/updateAdminToOne.do", r -> {
            store.handOverAdmin(parseId(r.param("fromUserId")), r.param("userPhone"));
            return Api.ok("转换成功", null);
        });

        // the app sends the trial's terms (days, freeType, betaType); the server's own apply
        server.route("/archive/user/updateAdminToBetaType.do", r -> {
            store.claimTrial(parseId(r.param("id")));
            return Api.ok("领取成功", null);
        });

        // invitations the admin sent / the account received
        server.route("/archive/inviteUser/getRecordListByInviteUserId.do", r ->
                Api.ok("查询成功", store.invitations(parseId(r.param("inviteUserId")), false, r.param("acceptStatus"))));

        server.route("/archive/inviteUser/getInviteRecordList.do", r ->
                Api.ok("查询成功", store.invitations(parseId(r.param("accepterId")), true, r.param("acceptStatus"))));

        server.route("/archive/inviteUser/updateInviteRecord.do", r -> {
            store.answerInvitation(parseId(r.param("id")), r.param("acceptStatus"));
            return Api.ok("操作成功", null);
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
