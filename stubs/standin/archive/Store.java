// Stand-in for the app's archive backend (the real server is not available): the server's data,
// kept in memory. Every method is synchronized; what leaves the store is a JSON copy.
package standin.archive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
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

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Set<String>> logins = new HashMap<>();
    private final List<AppVersion> versions = new ArrayList<>();
    private final Map<String, byte[]> storedFiles = new HashMap<>();
    private final List<JsonObject> files = new ArrayList<>();
    private int nextCompanyId = 1;
    private int nextAccountId = 1;
    private long nextFileId = 1;
    /** FileInfo fields that hold the phone's view state, not the record. */
    private static final String[] VIEW_FIELDS = {"isCheck", "isShowDetail", "isOpenMySelf", "isOpenItSelf"};

    static class Company {
        int id;
        String accountFullName;
        String account;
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
