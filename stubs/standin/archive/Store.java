// Stand-in for the app's archive backend (the real server is not available): the server's data,
// kept in memory. Every method is synchronized; what leaves the store is a JSON copy.
package standin.archive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {

    /** Password of an account registered without one ("skip" on the app's registration page). */
    static final String DEFAULT_PASSWORD = "123456";
    /** Days of the team-pro trial (updateAdminToBetaType.do). */
    static final int TRIAL_DAYS = 5;
    /** Bonus days for the owner of an invite code when a company registers with it. */
    static final int AWARD_DAYS = 30;
    /** Yuan paid out per bonus day (getPriceConf.do). */
    static final String PRICE_PER_DAY = "0.5";
    /** orderType of an award record: the app labels order events "1"-"3" only, a registration has none. */
    static final String AWARD_EVENT = "0";

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Set<String>> logins = new HashMap<>();
    private final List<AppVersion> versions = new ArrayList<>();
    private final Map<String, byte[]> storedFiles = new HashMap<>();
    private final List<JsonObject> files = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Award> awards = new ArrayList<>();
    private final List<CashOut> cashOuts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    /** The folders that companies added to the archive template, by account company id. */
    private final Map<String, List<JsonObject>> addedTemplateFolders = new HashMap<>();
    private int nextCompanyId = 1;
    private int nextAccountId = 1;
    private int nextInvitationId = 1;
    private int nextOrderId = 1;
    private long nextFileId = 1;
    /** FileInfo fields that hold the phone's view state, not the record. */
    private static final String[] VIEW_FIELDS = {"isCheck", "isShowDetail", "isOpenMySelf", "isOpenItSelf"};

    static class Company {
        int id;
        String accountFullName;
        String account;
        // invoice and mailing profile (modifyAdminInfo.do)
        String provinceCode;
        String invoiceTitle;
        String taxpayer;
        String address;
        String recPhone;
        String recUserName;
    }

    /** An account; its fields (but invitedBy) are those of the app's bean AccountInfo. */
    static class Account {
        int id;
        String account;
        String accountFullName;
        String userPhone;
        String password;
        String accountType;     // "1" admin, "0" sub-account
        int freeType;           // 0 normal, 1 personal pro, 2 team pro
        String dueDate;         // yyyy-MM-dd
        String betaType;        // "1" = trial claimed
        String bonusDays;
        String inviteCode;
        String accountCompanyId;
        String cityCode;
        String areaCode;
        /** Id of the account whose invite code was given at registration, 0 for none. */
        transient int invitedBy;
    }

    /** An invitation to join a company, made when its admin adds a registered phone as a sub-account. */
    static class Invitation {
        int id;
        long createTime;
        int inviteUserId;       // the admin
        int accepterId;         // the invited account
        String acceptStatus;    // "0" open, "1" accepted, "2" declined
        long updateTime;
        String companyId;       // the inviting company
        String userPhone;       // the invited phone
        String account;         // the account name the admin gave
        String accountFullName; // the name the admin gave
    }

    /** Bonus days credited to the owner of an invite code. */
    static class Award {
        int userId;
        long createDate;
        String companyName;     // the company that registered with the code
    }

    /** A request to pay bonus days out; pending, nothing pays out here. */
    static class CashOut {
        int userId;
        long createTime;
        int exchangeDays;
        String exchangeType;
        BigDecimal exchangeMoney;
        String receiver;
        String receiveAccountNo;
        String receiverBank;
    }

    /** An order; nothing here pays, so none is ever paid. */
    static class Order {
        static final String UNPAID = "0";
        static final String PENDING = "1";     // bank transfer waiting for confirmation
        static final String WECHAT = "1";
        static final String ALIPAY = "2";
        static final String BANK = "3";

        String id;
        long createTime;
        int userId;
        String companyId;
        int productId;
        String prodVersion;
        String orderType;       // "1" upgrade, "2" renewal, "3" more sub-accounts
        String priceType;       // "month" / "year", "day" for more sub-accounts
        int orderCount;
        int orderSubAccountCount;
        String payType;
        String status;
        BigDecimal payfee;
        List<String> vouchers;  // bank transfer vouchers' URLs
        Invoice invoice;
    }

    /** An invoice request for an order. */
    static class Invoice {
        long createTime;
        int userId;
        String phone;
        String isInvoice;       // "0" normal, "1" special
        String invoiceTitle;
        String taxpayer;
        String address;
    }

    /** A published app version; its installer is a stored file at path. */
    public static class AppVersion {
        public final int versionCode;
        public final String versionName;
        public final String note;
        public final long createTime;
        public final String path;

        AppVersion(int versionCode, String versionName, String note, long createTime, String path) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.note = note;
            this.createTime = createTime;
            this.path = path;
        }
    }

    // ---- accounts ----

    public synchronized boolean isPhoneRegistered(String phone) {
        return accountByPhone(phone) != null;
    }

    /**
     * Creates a company and its admin account and returns the account. An empty password becomes
     * DEFAULT_PASSWORD, an empty short name the phone. Refuses an empty or registered phone and an
     * unknown invite code.
     */
    public synchronized JsonObject register(String accountFullName, String account, String phone, String password,
                                            String invitedCode) {
        if (phone.isEmpty()) {
            throw new Api.Refusal("手机号不能为空");
        }
        if (accountByPhone(phone) != null) {
            throw new Api.Refusal("该手机号已注册");
        }
        if (accountNameTaken(account.isEmpty() ? phone : account)) {
            throw new Api.Refusal("该简称已被使用");
        }
        Account inviter = null;
        if (!invitedCode.isEmpty()) {
            for (Account a : accounts.values()) {
                if (invitedCode.equals(a.inviteCode)) {
                    inviter = a;
                }
            }
            if (inviter == null) {
                throw new Api.Refusal("邀请码不存在");
            }
        }
        Company company = new Company();
        company.id = nextCompanyId++;
        company.accountFullName = accountFullName;
        company.account = account.isEmpty() ? phone : account;
        companies.put(company.id, company);

        Account a = new Account();
        a.id = nextAccountId++;
        a.account = company.account;
        a.accountFullName = company.accountFullName;
        a.userPhone = phone;
        a.password = password.isEmpty() ? DEFAULT_PASSWORD : password;
        a.accountType = "1";
        a.freeType = 0;
        a.dueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        a.betaType = "0";
        a.bonusDays = "0";
        a.inviteCode = newInviteCode();
        a.accountCompanyId = String.valueOf(company.id);
        a.invitedBy = inviter == null ? 0 : inviter.id;
        accounts.put(a.id, a);
        if (inviter != null) {
            award(inviter, company);
        }
        return gson.toJsonTree(a).getAsJsonObject();
    }

    /**
     * Checks the name (phone or account name) and password. On success deviceId becomes the
     * account's only logged-in device: the devices it replaces are added to replaced. Returns the
     * account, or null for a wrong name or password.
     */
    public synchronized JsonObject login(String name, String password, String deviceId, Set<String> replaced) {
        for (Account a : accounts.values()) {
            if ((name.equals(a.userPhone) || name.equals(a.account)) && password.equals(a.password)) {
                Set<String> devices = logins.get(a.id);
                if (devices != null) {
                    devices.remove(deviceId);
                    replaced.addAll(devices);
                }
                devices = new HashSet<>();
                devices.add(deviceId);
                logins.put(a.id, devices);
                return gson.toJsonTree(a).getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized void logout(int userId, String deviceId) {
        Set<String> devices = logins.get(userId);
        if (devices != null) {
            devices.remove(deviceId);
        }
    }

    /** The account, or null. */
    public synchronized JsonObject account(int id) {
        Account a = accounts.get(id);
        return a == null ? null : gson.toJsonTree(a).getAsJsonObject();
    }

    /** The company with its invoice and mailing profile, or null. */
    public synchronized JsonObject company(String accountCompanyId) {
        Company c = companies.get(Integer.valueOf(accountCompanyId));
        return c == null ? null : gson.toJsonTree(c).getAsJsonObject();
    }

    /** The accounts of the company, in the order they were made (the admin first). */
    public synchronized JsonArray companyAccounts(String accountCompanyId) {
        JsonArray result = new JsonArray();
        for (Account a : accounts.values()) {
            if (accountCompanyId.equals(a.accountCompanyId)) {
                result.add(gson.toJsonTree(a));
            }
        }
        return result;
    }

    private Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.userPhone)) {
                return a;
            }
        }
        return null;
    }

    /** Six letters or digits, not used by another account. */
    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(chars.charAt(random.nextInt(chars.length())));
            }
            boolean used = false;
            for (Account a : accounts.values()) {
                used |= code.toString().equals(a.inviteCode);
            }
            if (!used) {
                return code.toString();
            }
        }
    }

    // ---- company accounts, invitations, trial, admin hand-over ----

    /** The edition's sub-account limit (tier's subAccount) for the account's company. */
    public synchronized int subAccountLimit(int userId) {
        Account a = existing(userId);
        return Integer.parseInt(Products.TIERS.get(a.freeType).subAccount);
    }

    /**
     * The admin adds a sub-account to the company. A new phone gets the account at once; a phone
     * that is already registered gets an invitation instead (the account joins when its owner
     * accepts). Taken account names get the next free two-digit number. Open invitations count
     * against the edition's limit. Returns the message for the app.
     */
    public synchronized String addSubAccount(int adminId, String accountCompanyId, String phone, String name,
                                             String account, String password) {
        Account admin = accounts.get(adminId);
        if (admin == null || !"1".equals(admin.accountType) || !admin.accountCompanyId.equals(accountCompanyId)) {
            throw new Api.Refusal("没有管理员操作权限");
        }
        if (phone.isEmpty() || name.isEmpty() || password.isEmpty()) {
            throw new Api.Refusal("资料没填完整！");
        }
        if (subAccountCount(accountCompanyId) + openInvitationCount(accountCompanyId) >= subAccountLimit(adminId)) {
            throw new Api.Refusal("当前拥有子账号数已经达到套餐上限！");
        }
        String accountName = freeAccountName(account.isEmpty() ? admin.account : account);
        Account registered = accountByPhone(phone);
        if (registered == null) {
            Account a = new Account();
            a.id = nextAccountId++;
            a.account = accountName;
            a.accountFullName = name;
            a.userPhone = phone;
            a.password = password;
            a.accountType = "0";
            a.bonusDays = "0";
            a.inviteCode = newInviteCode();
            joinCompany(a, admin);
            accounts.put(a.id, a);
            return "添加成功";
        }
        if (registered.accountCompanyId.equals(accountCompanyId)) {
            throw new Api.Refusal("该手机号已是本公司的账号");
        }
        for (Invitation i : invitations) {
            if (i.accepterId == registered.id && i.companyId.equals(accountCompanyId) && "0".equals(i.acceptStatus)) {
                throw new Api.Refusal("已向该手机号发送过邀请");
            }
        }
        Invitation invitation = new Invitation();
        invitation.id = nextInvitationId++;
        invitation.createTime = System.currentTimeMillis();
        invitation.inviteUserId = admin.id;
        invitation.accepterId = registered.id;
        invitation.acceptStatus = "0";
        invitation.companyId = accountCompanyId;
        invitation.userPhone = phone;
        invitation.account = accountName;
        invitation.accountFullName = name;
        invitations.add(invitation);
        return "该手机号已注册，已向其发送加入邀请";
    }

    /**
     * Invitations as InviteMessageInfo, with acceptStatus among the comma-separated statuses (all
     * when ""). The invited person (byAccepter) sees the inviter's phone, company, name and
     * account; the inviting admin sees the invited phone and the name and account it gave.
     */
    public synchronized JsonArray invitations(int userId, boolean byAccepter, String acceptStatus) {
        Set<String> statuses = new HashSet<>(Arrays.asList(acceptStatus.split(",")));
        JsonArray result = new JsonArray();
        for (Invitation i : invitations) {
            if ((byAccepter ? i.accepterId : i.inviteUserId) != userId
                    || !acceptStatus.isEmpty() && !statuses.contains(i.acceptStatus)) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", String.valueOf(i.id));
            info.addProperty("createTime", String.valueOf(i.createTime));
            info.addProperty("inviteUserId", String.valueOf(i.inviteUserId));
            info.addProperty("accepterId", String.valueOf(i.accepterId));
            info.addProperty("acceptStatus", i.acceptStatus);
            info.addProperty("updateTime", i.updateTime == 0 ? "" : String.valueOf(i.updateTime));
            Company company = companies.get(Integer.valueOf(i.companyId));
            if (byAccepter) {
                Account inviter = accounts.get(i.inviteUserId);
                info.addProperty("userphone", inviter == null ? "" : inviter.userPhone);
                info.addProperty("company_name", company == null ? "" : company.accountFullName);
                info.addProperty("account_fullname", urlEncode(inviter == null ? "" : inviter.accountFullName));
                info.addProperty("account", inviter == null ? "" : inviter.account);
            } else {
                Account accepter = accounts.get(i.accepterId);
                Company accepterCompany = accepter == null ? null : companies.get(Integer.valueOf(accepter.accountCompanyId));
                info.addProperty("userphone", i.userPhone);
                info.addProperty("company_name", accepterCompany == null ? "" : accepterCompany.accountFullName);
                info.addProperty("account_fullname", urlEncode(i.accountFullName));
                info.addProperty("account", i.account);
            }
            info.addProperty("messageType", "0");
            result.add(info);
        }
        return result;
    }

    /**
     * Accepts ("1") or declines ("2") an open invitation. Accepting makes the invited account a
     * sub-account of the inviting company with the name and account the admin gave (its phone,
     * password and bonus days stay); an admin leaves its own company, which must have no other
     * account, and that company is given up.
     */
    public synchronized void answerInvitation(int id, String acceptStatus) {
        Invitation invitation = null;
        for (Invitation i : invitations) {
            if (i.id == id) {
                invitation = i;
            }
        }
        if (invitation == null) {
            throw new Api.Refusal("邀请不存在");
        }
        if (!"0".equals(invitation.acceptStatus)) {
            throw new Api.Refusal("该邀请已经处理过了");
        }
        if ("1".equals(acceptStatus)) {
            Account a = existing(invitation.accepterId);
            Account admin = companyAdmin(invitation.companyId);
            if (admin == null) {
                throw new Api.Refusal("邀请的公司已不存在");
            }
            if ("1".equals(a.accountType)) {
                for (Account other : accounts.values()) {
                    if (other != a && other.accountCompanyId.equals(a.accountCompanyId)) {
                        throw new Api.Refusal("你的公司还有其他账号，请先删除子账号或转让管理员");
                    }
                }
            }
            if (subAccountCount(invitation.companyId) >= subAccountLimit(admin.id)) {
                throw new Api.Refusal("对方的子账号数已经达到套餐上限");
            }
            if ("1".equals(a.accountType)) {
                companies.remove(Integer.valueOf(a.accountCompanyId));
            }
            a.accountType = "0";
            a.account = invitation.account;
            a.accountFullName = invitation.accountFullName;
            joinCompany(a, admin);
        } else if (!"2".equals(acceptStatus)) {
            throw new Api.Refusal("参数错误");
        }
        invitation.acceptStatus = acceptStatus;
        invitation.updateTime = System.currentTimeMillis();
    }

    /**
     * The admin of a free edition claims the team-pro trial once: the whole company gets freeType
     * 2 and a due date TRIAL_DAYS on, and betaType "1". The terms are the server's.
     */
    public synchronized void claimTrial(int id) {
        Account a = existing(id);
        if (!"1".equals(a.accountType)) {
            throw new Api.Refusal("你没有管理员操作权限！");
        }
        if ("1".equals(a.betaType)) {
            throw new Api.Refusal("已经领取过试用了");
        }
        if (a.freeType != 0) {
            throw new Api.Refusal("专业版账号不能领取试用");
        }
        String dueDate = dateAfter(TRIAL_DAYS);
        for (Account member : accounts.values()) {
            if (member.accountCompanyId.equals(a.accountCompanyId)) {
                member.freeType = 2;
                member.dueDate = dueDate;
                member.betaType = "1";
            }
        }
    }

    /** The admin hands its role to the company's account with this phone. */
    public synchronized void handOverAdmin(int fromUserId, String phone) {
        Account from = existing(fromUserId);
        if (!"1".equals(from.accountType)) {
            throw new Api.Refusal("你没有管理员操作权限！");
        }
        Account to = accountByPhone(phone);
        if (to == null || to == from || !to.accountCompanyId.equals(from.accountCompanyId)) {
            throw new Api.Refusal("该手机号不是本公司的子账号");
        }
        from.accountType = "0";
        to.accountType = "1";
    }

    /** Deletes a sub-account (not an admin). */
    public synchronized void deleteSubAccount(int userId) {
        Account a = existing(userId);
        if (!"0".equals(a.accountType)) {
            throw new Api.Refusal("管理员账号不能删除");
        }
        accounts.remove(a.id);
        logins.remove(a.id);
    }

    /**
     * Changes the account's fields given in changes (request keys): phone, account,
     * accountFullName, password, cityCode, areaCode, invitedCode; and the company's profile:
     * provinceCode, invoiceTitle, taxpayer, address, recPhone, recUserName. An admin's name and
     * account are the company's too. accountCompanyId, when given, must be the account's.
     * Returns the account.
     */
    public synchronized JsonObject modifyAccount(int id, Map<String, String> changes) {
        Account a = existing(id);
        Company company = companies.get(Integer.valueOf(a.accountCompanyId));
        String companyId = changes.get("accountCompanyId");
        if (companyId != null && !companyId.equals(a.accountCompanyId)) {
            throw new Api.Refusal("不是本公司的账号");
        }
        String phone = changes.get("phone");
        if (phone != null && !phone.equals(a.userPhone) && accountByPhone(phone) != null) {
            throw new Api.Refusal("该手机号已注册");
        }
        String account = changes.get("account");
        if (account != null && !account.equals(a.account) && accountNameTaken(account)) {
            throw new Api.Refusal("该简称已被使用");
        }
        String invitedCode = changes.get("invitedCode");
        Account inviter = null;
        if (invitedCode != null) {
            inviter = accountByInviteCode(invitedCode);
            if (inviter == null) {
                throw new Api.Refusal("邀请码不存在");
            }
            if (inviter.accountCompanyId.equals(a.accountCompanyId)) {
                throw new Api.Refusal("不能填写本公司的邀请码");
            }
            if (a.invitedBy != 0 && a.invitedBy != inviter.id) {
                throw new Api.Refusal("已经填写过邀请码");
            }
        }
        if (phone != null) {
            a.userPhone = phone;
        }
        if (account != null) {
            a.account = account;
        }
        if (changes.containsKey("accountFullName")) {
            a.accountFullName = changes.get("accountFullName");
        }
        if (changes.containsKey("password")) {
            a.password = changes.get("password");
        }
        if (changes.containsKey("cityCode")) {
            a.cityCode = changes.get("cityCode");
        }
        if (changes.containsKey("areaCode")) {
            a.areaCode = changes.get("areaCode");
        }
        if (inviter != null && a.invitedBy == 0) {
            a.invitedBy = inviter.id;
            award(inviter, company);
        }
        if (company != null) {
            if ("1".equals(a.accountType)) {
                company.accountFullName = a.accountFullName;
                company.account = a.account;
            }
            if (changes.containsKey("provinceCode")) {
                company.provinceCode = changes.get("provinceCode");
            }
            if (changes.containsKey("invoiceTitle")) {
                company.invoiceTitle = changes.get("invoiceTitle");
            }
            if (changes.containsKey("taxpayer")) {
                company.taxpayer = changes.get("taxpayer");
            }
            if (changes.containsKey("address")) {
                company.address = changes.get("address");
            }
            if (changes.containsKey("recPhone")) {
                company.recPhone = changes.get("recPhone");
            }
            if (changes.containsKey("recUserName")) {
                company.recUserName = changes.get("recUserName");
            }
        }
        return gson.toJsonTree(a).getAsJsonObject();
    }

    private Account existing(int id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Api.Refusal("用户不存在");
        }
        return a;
    }

    private Account companyAdmin(String accountCompanyId) {
        for (Account a : accounts.values()) {
            if (a.accountCompanyId.equals(accountCompanyId) && "1".equals(a.accountType)) {
                return a;
            }
        }
        return null;
    }

    /** Puts the account into the admin's company with the company's edition. */
    private static void joinCompany(Account a, Account admin) {
        a.accountCompanyId = admin.accountCompanyId;
        a.freeType = admin.freeType;
        a.dueDate = admin.dueDate;
        a.betaType = admin.betaType;
        a.cityCode = admin.cityCode;
        a.areaCode = admin.areaCode;
    }

    private int subAccountCount(String accountCompanyId) {
        int count = 0;
        for (Account a : accounts.values()) {
            if (a.accountCompanyId.equals(accountCompanyId) && "0".equals(a.accountType)) {
                count++;
            }
        }
        return count;
    }

    private int openInvitationCount(String accountCompanyId) {
        int count = 0;
        for (Invitation i : invitations) {
            if (i.companyId.equals(accountCompanyId) && "0".equals(i.acceptStatus)) {
                count++;
            }
        }
        return count;
    }

    /** Whether an account or an open invitation has this account name (names log in). */
    private boolean accountNameTaken(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.account)) {
                return true;
            }
        }
        for (Invitation i : invitations) {
            if (name.equals(i.account) && "0".equals(i.acceptStatus)) {
                return true;
            }
        }
        return false;
    }

    /** The name, or while it is taken the next number in its last two digits ("acme01" -> "acme02"). */
    private String freeAccountName(String name) {
        while (accountNameTaken(name)) {
            int length = name.length();
            if (length >= 2 && Character.isDigit(name.charAt(length - 1)) && Character.isDigit(name.charAt(length - 2))) {
                name = name.substring(0, length - 2) + String.format(Locale.ROOT, "%02d", Integer.parseInt(name.substring(length - 2)) + 1);
            } else {
                name = name + "01";
            }
        }
        return name;
    }

    private Account accountByInviteCode(String code) {
        for (Account a : accounts.values()) {
            if (code.equals(a.inviteCode)) {
                return a;
            }
        }
        return null;
    }

    // ---- commission (bonus days for invite codes) ----

    /** Credits AWARD_DAYS to the owner of the invite code a company registered with. */
    private void award(Account inviter, Company invited) {
        inviter.bonusDays = String.valueOf(Integer.parseInt(inviter.bonusDays) + AWARD_DAYS);
        Award award = new Award();
        award.userId = inviter.id;
        award.createDate = System.currentTimeMillis();
        award.companyName = invited == null ? "" : invited.accountFullName;
        awards.add(award);
    }

    /** {exchangeDays, yongJinList: AccountAwradRecordInfo[]} of the account's awards. */
    public synchronized JsonObject awards(int userId) {
        existing(userId);
        JsonArray list = new JsonArray();
        for (Award award : awards) {
            if (award.userId == userId) {
                JsonObject info = new JsonObject();
                info.addProperty("createDate", String.valueOf(award.createDate));
                info.addProperty("orderType", AWARD_EVENT);
                info.addProperty("company_name", award.companyName);
                list.add(info);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("exchangeDays", String.valueOf(AWARD_DAYS));
        result.add("yongJinList", list);
        return result;
    }

    /**
     * The admin asks to have bonus days paid out. Only the days beyond those that fill the
     * remaining time up to a year can be exchanged (as the app shows), at PRICE_PER_DAY each; the
     * days are taken off bonusDays and the request stays pending (nothing pays here).
     */
    public synchronized void requestCashOut(int userId, String companyId, String exchangeDays, String exchangeType,
                                            String exchangeMoney, String receiver, String receiveAccountNo,
                                            String receiverBank) {
        Account a = existing(userId);
        if (!"1".equals(a.accountType) || !a.accountCompanyId.equals(companyId)) {
            throw new Api.Refusal("子账号没有权限操作！");
        }
        int days = number(exchangeDays, "兑换天数不正确");
        long residue = Math.min(daysUntil(a.dueDate), 365);
        long exchangeable = Integer.parseInt(a.bonusDays) - (365 - residue);
        if (days < 1 || days > exchangeable) {
            throw new Api.Refusal("当前可兑换天数为" + Math.max(exchangeable, 0) + "天，不能兑换" + days + "天");
        }
        if (!exchangeType.matches("[123]")) {
            throw new Api.Refusal("请选择兑换方式");
        }
        if (receiver.isEmpty() || receiveAccountNo.isEmpty()) {
            throw new Api.Refusal("请把账号信息填写完整!");
        }
        BigDecimal money = new BigDecimal(PRICE_PER_DAY).multiply(BigDecimal.valueOf(days));
        try {
            if (money.compareTo(new BigDecimal(exchangeMoney)) != 0) {
                throw new Api.Refusal("兑换金额应为" + money.toPlainString() + "元");
            }
        } catch (NumberFormatException e) {
            throw new Api.Refusal("兑换金额不正确");
        }
        a.bonusDays = String.valueOf(Integer.parseInt(a.bonusDays) - days);
        CashOut cashOut = new CashOut();
        cashOut.userId = userId;
        cashOut.createTime = System.currentTimeMillis();
        cashOut.exchangeDays = days;
        cashOut.exchangeType = exchangeType;
        cashOut.exchangeMoney = money;
        cashOut.receiver = receiver;
        cashOut.receiveAccountNo = receiveAccountNo;
        cashOut.receiverBank = receiverBank;
        cashOuts.add(cashOut);
    }

    // ---- orders (never paid here) ----

    /**
     * A new unpaid order of the admin, priced from the tier table: upgrade ("1") to a higher
     * edition, price per month/year x count; renewal ("2") of the current edition, the same plus
     * the sub-accounts' price per day x the renewed days x their number; more sub-accounts ("3")
     * for the current edition, price per day x the days ordered (up to the due date) x their number.
     */
    synchronized Order createOrder(int userId, String productId, String orderType, String prodVersion,
                                   String priceType, String orderSubAccountCount, String orderCount, String payType) {
        Account a = existing(userId);
        if (!"1".equals(a.accountType)) {
            throw new Api.Refusal("您使用的账号没有支付权限，请使用管理员账号进行支付！");
        }
        Products.Tier tier = Products.byId(number(productId, "产品不存在"));
        int edition = Products.TIERS.indexOf(tier);
        if (tier == null || edition == 0 || !tier.prodVersion.equals(prodVersion)) {
            throw new Api.Refusal("产品不存在");
        }
        BigDecimal perDay = new BigDecimal(tier.price_addSubAccount_PerDay);
        BigDecimal fee;
        int count = 0;
        int subAccounts = 0;
        if (orderType.equals("1") || orderType.equals("2")) {
            count = number(orderCount, "购买数量不正确");
            if (count < 1 || !priceType.matches("month|year")) {
                throw new Api.Refusal("购买数量不正确");
            }
            fee = new BigDecimal(priceType.equals("year") ? tier.price_PerYear : tier.price_PerMonth)
                    .multiply(BigDecimal.valueOf(count));
            if (orderType.equals("1")) {
                if (edition <= a.freeType) {
                    throw new Api.Refusal(a.freeType == 2 ? "该账号已经是最高级套餐！" : "只能升级到更高的版本");
                }
            } else {
                if (edition != a.freeType) {
                    throw new Api.Refusal("只能续费当前的版本");
                }
                subAccounts = orderSubAccountCount.isEmpty() ? 0 : number(orderSubAccountCount, "子账号数量不正确");
                if (subAccounts < 0) {
                    throw new Api.Refusal("子账号数量不正确");
                }
                int days = count * (priceType.equals("year") ? 365 : 30);
                fee = fee.add(perDay.multiply(BigDecimal.valueOf((long) days * subAccounts)));
            }
        } else if (orderType.equals("3")) {
            if (edition != a.freeType) {
                throw new Api.Refusal("普通账户没有操作权限！");
            }
            subAccounts = number(orderSubAccountCount, "子账号数量不正确");
            if (subAccounts < 1) {
                throw new Api.Refusal("子账号数量不正确");
            }
            if (daysUntil(a.dueDate) < 1) {
                throw new Api.Refusal("账号已到期，请先续费");
            }
            // bought by the day (priceType "day"), orderCount days, at most up to the due date
            count = number(orderCount, "购买天数不正确");
            if (!priceType.equals("day") || count < 1 || count > daysUntil(a.dueDate)) {
                throw new Api.Refusal("购买天数不正确");
            }
            fee = perDay.multiply(BigDecimal.valueOf((long) count * subAccounts));
        } else {
            throw new Api.Refusal("订单类型不正确");
        }
        Order order = new Order();
        order.createTime = System.currentTimeMillis();
        order.id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(order.createTime))
                + String.format(Locale.ROOT, "%04d", nextOrderId++);
        order.userId = userId;
        order.companyId = a.accountCompanyId;
        order.productId = tier.id;
        order.prodVersion = tier.prodVersion;
        order.orderType = orderType;
        order.priceType = priceType;
        order.orderCount = count;
        order.orderSubAccountCount = subAccounts;
        order.payType = payType;
        order.status = Order.UNPAID;
        order.payfee = fee.setScale(2, RoundingMode.HALF_UP);
        orders.add(order);
        return order;
    }

    /**
     * A bank-transfer order: as createOrder, with the uploaded vouchers (their URLs; each must be
     * a stored upload), pending until the transfer is confirmed (nothing confirms it here).
     */
    public synchronized void createBankOrder(int userId, String productId, String orderType, String prodVersion,
                                             String priceType, String orderSubAccountCount, String orderCount,
                                             String pathURL) {
        List<String> vouchers = new ArrayList<>();
        for (String url : pathURL.split(",")) {
            if (!url.trim().isEmpty()) {
                String path = url.trim().substring(url.trim().lastIndexOf('/'));
                if (!storedFiles.containsKey(path)) {
                    throw new Api.Refusal("付款凭证没有上传成功，请重新上传");
                }
                vouchers.add(url.trim());
            }
        }
        if (vouchers.isEmpty()) {
            throw new Api.Refusal("请先上传附件！");
        }
        Order order = createOrder(userId, productId, orderType, prodVersion, priceType, orderSubAccountCount,
                orderCount, Order.BANK);
        order.status = Order.PENDING;
        order.vouchers = vouchers;
    }

    /**
     * The company's orders that are paid or waiting for confirmation (unpaid online orders are
     * not records), newest first, as AccountPayRecordInfo.
     */
    public synchronized JsonArray orderRecords(int userId) {
        Account a = existing(userId);
        JsonArray result = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.companyId.equals(a.accountCompanyId) && !order.status.equals(Order.UNPAID)) {
                JsonObject info = new JsonObject();
                info.addProperty("id", order.id);
                info.addProperty("order_payfee", order.payfee.toPlainString());
                info.addProperty("order_createtime", String.valueOf(order.createTime));
                info.addProperty("order_type", order.orderType);
                // an invoice is issued by hand after a request; none is issued here
                info.addProperty("isHandle", "0");
                result.add(info);
            }
        }
        return result;
    }

    /** All the company's orders, unpaid ones too, in the order they were made (Order's fields). */
    public synchronized JsonArray orders(String accountCompanyId) {
        JsonArray result = new JsonArray();
        for (Order order : orders) {
            if (order.companyId.equals(accountCompanyId)) {
                result.add(new Gson().toJsonTree(order));
            }
        }
        return result;
    }

    /** Records the invoice request of an order of the company (one per order). */
    public synchronized void requestInvoice(String orderId, int userId, String companyId, String phone,
                                            String isInvoice, String invoiceTitle, String taxpayer, String address) {
        Account a = existing(userId);
        Order order = null;
        for (Order o : orders) {
            if (o.id.equals(orderId) && o.companyId.equals(a.accountCompanyId)) {
                order = o;
            }
        }
        if (order == null || !a.accountCompanyId.equals(companyId) || order.status.equals(Order.UNPAID)) {
            throw new Api.Refusal("订单不存在");
        }
        if (order.invoice != null) {
            throw new Api.Refusal("该订单已经申请过发票");
        }
        if (phone.isEmpty() || invoiceTitle.isEmpty() || taxpayer.isEmpty() || address.isEmpty()
                || !isInvoice.matches("[01]")) {
            throw new Api.Refusal("请把资料填写完整！");
        }
        Invoice invoice = new Invoice();
        invoice.createTime = System.currentTimeMillis();
        invoice.userId = userId;
        invoice.phone = phone;
        invoice.isInvoice = isInvoice;
        invoice.invoiceTitle = invoiceTitle;
        invoice.taxpayer = taxpayer;
        invoice.address = address;
        order.invoice = invoice;
    }

    /** Keeps an uploaded file; it is served at "/" + name. Refuses names with a path. */
    public synchronized void storeUpload(String name, byte[] data) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new Api.Refusal("文件名不正确");
        }
        storedFiles.put("/" + name, data);
    }

    private static int number(String text, String refusal) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Api.Refusal(refusal);
        }
    }

    /** Days from today to the yyyy-MM-dd date (negative when past). */
    private static long daysUntil(String date) {
        try {
            return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String dateAfter(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- SMS codes ----

    /** A new random 6-digit code for the phone; it replaces the earlier one. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean checkSmsCode(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    // ---- app versions and stored files ----

    public synchronized AppVersion publishVersion(int versionCode, String versionName, String note, byte[] apk) {
        AppVersion version = new AppVersion(versionCode, versionName, note, System.currentTimeMillis(),
                "/apk/docclassification-" + versionCode + ".apk");
        versions.add(version);
        storedFiles.put(version.path, apk);
        return version;
    }

    /** The published version with the highest code, or null. */
    public synchronized AppVersion newestVersion() {
        AppVersion newest = null;
        for (AppVersion v : versions) {
            if (newest == null || v.versionCode > newest.versionCode) {
                newest = v;
            }
        }
        return newest;
    }

    /** The file served at path, or null. */
    public synchronized byte[] storedFile(String path) {
        return storedFiles.get(path);
    }

    // ---- the archive template's folders that a company added on its PC client ----

    /**
     * Adds a folder to the company's archive template, as the company's PC client does: a template
     * node (fid, pid, name, depth, isFoot, pathAddress, remark), kept with isAdd "1".
     */
    public synchronized void addTemplateFolder(String accountCompanyId, JsonObject folder) {
        JsonObject node = folder.deepCopy();
        node.addProperty("isAdd", "1");
        List<JsonObject> added = addedTemplateFolders.get(accountCompanyId);
        if (added == null) {
            added = new ArrayList<>();
            addedTemplateFolders.put(accountCompanyId, added);
        }
        added.add(node);
    }

    /** Copies of the folders the company added to the template, in the order added. */
    synchronized JsonArray addedTemplateFolders(String accountCompanyId) {
        JsonArray result = new JsonArray();
        List<JsonObject> added = addedTemplateFolders.get(accountCompanyId);
        if (added != null) {
            for (JsonObject node : added) {
                result.add(node.deepCopy());
            }
        }
        return result;
    }

    // ---- archive files (records with the fields of the app's FileInfo) ----
    // A record's pathAddress is the chain of its ancestors' fids, each followed by "/", starting
    // with the task id ("12/" for a task's top-level folder); pathChinessAdress is the same chain
    // of names. Records are matched by fid within the account company.

    public synchronized void addFile(JsonObject file) {
        files.add(file.deepCopy());
    }

    /**
     * Saves new records and returns them as saved. Each gets a new server id; the app sends the
     * task id in "id", which becomes taskId where taskId is empty. The phone's view flags are not
     * kept.
     */
    public synchronized JsonArray createFiles(JsonArray items) {
        JsonArray saved = new JsonArray();
        for (JsonElement item : items) {
            JsonObject file = record(item.getAsJsonObject());
            if (text(file, "taskId").isEmpty()) {
                file.addProperty("taskId", text(file, "id"));
            }
            file.addProperty("id", nextFileId++);
            files.add(file);
            saved.add(file.deepCopy());
        }
        return saved;
    }

    /**
     * Replaces the records with the items' fids (the id stays). A renamed folder's new name goes
     * into the pname and pathChinessAdress of the records under it. Refuses an unknown fid
     * before changing anything.
     */
    public synchronized void updateFiles(JsonArray items, String accountCompanyId) {
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement item : items) {
            JsonObject target = fileByFid(text(item.getAsJsonObject(), "fid"), accountCompanyId);
            if (target == null) {
                throw new Api.Refusal("文件不存在");
            }
            targets.add(target);
        }
        for (int i = 0; i < targets.size(); i++) {
            JsonObject target = targets.get(i);
            JsonObject file = record(items.get(i).getAsJsonObject());
            file.add("id", target.get("id"));
            String name = text(file, "name");
            boolean renamed = !name.equals(text(target, "name"));
            files.set(files.indexOf(target), file);
            if (renamed) {
                renameInPaths(text(file, "fid"), name, accountCompanyId);
            }
        }
    }

    /** Deletes the records with these fids and every record under them; returns the number deleted. */
    public synchronized int deleteFiles(Set<String> fids, String accountCompanyId) {
        int before = files.size();
        Iterator<JsonObject> it = files.iterator();
        while (it.hasNext()) {
            JsonObject file = it.next();
            if (!accountCompanyId.equals(text(file, "accountCompanyId"))) {
                continue;
            }
            boolean under = fids.contains(text(file, "fid"));
            for (String fid : text(file, "pathAddress").split("/")) {
                under |= fids.contains(fid);
            }
            if (under) {
                it.remove();
            }
        }
        return before - files.size();
    }

    /** The records whose parent is pid. */
    public synchronized JsonArray filesByPid(String pid, String accountCompanyId) {
        JsonArray result = new JsonArray();
        for (JsonObject file : files) {
            if (pid.equals(text(file, "pid")) && accountCompanyId.equals(text(file, "accountCompanyId"))) {
                result.add(file.deepCopy());
            }
        }
        return result;
    }

    /**
     * The top-level folders (sub-task folders and the archive folder) of the task company's task,
     * those made by createrId unless it is "0".
     */
    public synchronized JsonArray subTasks(String createrId, String taskCompanyId) {
        JsonArray result = new JsonArray();
        for (JsonObject file : files) {
            if (taskCompanyId.equals(text(file, "taskCompanyId")) && text(file, "type").matches("[02]")
                    && text(file, "pid").equals(text(file, "taskId")) && matches(file, "uid", createrId)) {
                result.add(file.deepCopy());
            }
        }
        return result;
    }

    /**
     * The files with uid = createrId, accountCompanyId and taskCompanyId; a filter that is "" or
     * "0" is not applied.
     */
    public synchronized JsonArray files(String createrId, String accountCompanyId, String taskCompanyId) {
        JsonArray result = new JsonArray();
        for (JsonObject file : files) {
            if (matches(file, "uid", createrId) && matches(file, "accountCompanyId", accountCompanyId)
                    && matches(file, "taskCompanyId", taskCompanyId)) {
                result.add(file.deepCopy());
            }
        }
        return result;
    }

    /** The stored records themselves, for readers holding this store's lock (TaskStore). */
    List<JsonObject> fileRecords() {
        return files;
    }

    /** The field's value as text, "" when absent or null. */
    static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean matches(JsonObject file, String field, String wanted) {
        if (wanted.isEmpty() || wanted.equals("0")) {
            return true;
        }
        return wanted.equals(text(file, field));
    }

    /** A copy of the item without the phone's view flags. */
    private static JsonObject record(JsonObject item) {
        JsonObject file = item.deepCopy();
        for (String field : VIEW_FIELDS) {
            file.remove(field);
        }
        return file;
    }

    private JsonObject fileByFid(String fid, String accountCompanyId) {
        for (JsonObject file : files) {
            if (fid.equals(text(file, "fid")) && accountCompanyId.equals(text(file, "accountCompanyId"))) {
                return file;
            }
        }
        return null;
    }

    /** Puts the folder's new name at the folder's place in the paths of the records under it. */
    private void renameInPaths(String fid, String name, String accountCompanyId) {
        for (JsonObject file : files) {
            if (!accountCompanyId.equals(text(file, "accountCompanyId"))) {
                continue;
            }
            List<String> ids = Arrays.asList(text(file, "pathAddress").split("/"));
            int at = ids.indexOf(fid);
            if (at < 0) {
                continue;
            }
            String[] names = text(file, "pathChinessAdress").split("/");
            if (at < names.length) {
                names[at] = name;
                file.addProperty("pathChinessAdress", String.join("/", names) + "/");
            }
            if (fid.equals(text(file, "pid"))) {
                file.addProperty("pname", name);
            }
        }
    }
}
