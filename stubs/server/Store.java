/*
 * State of the backend stand-in (StubServer): the enterprise, its departments, the users (employees
 * and outside users with accounts and passwords), friendships, group chats, service numbers, and
 * per-user settings. Seeded from stubs/server/data/*.json at start, kept in memory, changed by writes.
 * Other enterprises (data/enterprises.json) hold their own departments and employees, marked by entId;
 * a user who accepts an invitation joins a further enterprise beside his own (User.jobs).
 * Other areas' server files (IM routing, meeting rooms) read it through the public accessors.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    public static final class Enterprise {
        public String entId;
        public String entName;
        public String address;
        public String entCode;
        public String entNumber;
        public String creater;
        public String business;
        public String connectPerson;
        public String connectPhone;
        public boolean isPrivate;
        public String oaDomain;
    }

    public static final class Dept {
        public String deptId;
        public String name;
        public String code;
        public String parentId;
        public String struct;
        public String order;
        public String leaderId;
        /** the other enterprise the department belongs to; null for the enterprise */
        public String entId;
        public String status = "y";
        /** time of the last change (0 = seeded), for incremental org sync */
        public long modified;
    }

    /** A user with an account; an employee of the enterprise when empId is set (of another one when entId is set too). */
    public static final class User {
        public String userId;
        public String mobile;
        public String email;
        public String password;
        public String name;
        public String nickname;
        public String sex;
        public String signature;
        public String avatar;
        public String avatarMd5;
        public String birthday;
        public String address;
        public String securityMobile;
        public String empId;
        public String empNo;
        public String post;
        public String phoneExt;
        public List<String> deptIds = new ArrayList<>();
        public String entId;
        public boolean manager;
        public String status = "y";
        /** time of the last change (0 = seeded), for incremental org sync */
        public long modified;
        /** the further enterprises the user joined by invitation, beside the one of empId */
        public List<Job> jobs = new ArrayList<>();

        /** An employee of the enterprise (not only of another one). */
        public boolean isEmployee() {
            return empId != null && !empId.isEmpty() && entId == null || jobs.stream().anyMatch(j -> j.entId == null);
        }

        /** The user as the employee of a further enterprise: his record there. */
        User in(Job j) {
            User c = StubServer.GSON.fromJson(StubServer.GSON.toJson(this), User.class);
            c.empId = j.empId;
            c.entId = j.entId;
            c.deptIds = j.deptIds;
            c.empNo = "";
            c.post = "";
            c.phoneExt = "";
            c.manager = false;
            return c;
        }
    }

    /** A user's place in a further enterprise he joined (entId null: the enterprise). */
    public static final class Job {
        public String entId;
        public String empId;
        public List<String> deptIds = new ArrayList<>();
    }

    public static final class Group {
        public String groupId;
        public String name;
        public String ownerId;
        public List<String> members = new ArrayList<>();
        public String status = "y";
        public String createDate;
    }

    public static final class ServiceNumber {
        public String userId;
        public String showName;
        public String account;
        public String avatar;
        public String mail;
        public String signature;
    }

    private static Store instance;

    public final Enterprise enterprise;
    /** the other enterprises by id */
    private final Map<String, Enterprise> others = new LinkedHashMap<>();
    private final Map<String, Dept> depts = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<ServiceNumber> serviceNumbers;
    /** userId -> friend userIds (both directions stored). */
    private final Map<String, List<String>> friends = new LinkedHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "account|type" -> code sent by SMS or mail. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** free-form documents (forms, apps, canteen, forum, ...) loaded from data/NAME.json on first use. */
    private final Map<String, JsonElement> docs = new ConcurrentHashMap<>();
    /** per-user key/value settings (app settings, privacy, chat top, ...), each area names its keys. */
    private final Map<String, JsonObject> settings = new ConcurrentHashMap<>();
    /** Version of the organisation data; bumped by every write that changes it. */
    private long orgTime = System.currentTimeMillis();
    private final Random random = new Random();

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store(new File(StubServer.baseDir(), "stubs/server/data"));
        }
        return instance;
    }

    /** Tests only: back to the data files, dropping what earlier tests changed (in place: routes hold this instance). */
    public static void reset() {
        Store s = get();
        Store seed = new Store(s.dir);
        synchronized (s) {
            s.depts.clear();
            s.depts.putAll(seed.depts);
            s.users.clear();
            s.users.putAll(seed.users);
            s.groups.clear();
            s.groups.putAll(seed.groups);
            s.friends.clear();
            s.friends.putAll(seed.friends);
            s.docs.clear();
            s.settings.clear();
            s.codes.clear();
            s.orgTime = System.currentTimeMillis();
        }
        Forms.get().reset();
    }

    private Store(File dir) {
        this.dir = dir;
        enterprise = StubServer.GSON.fromJson(read("enterprise"), Enterprise.class);
        for (Enterprise e : StubServer.GSON.<List<Enterprise>>fromJson(read("enterprises"), new TypeToken<List<Enterprise>>() {
        }.getType())) {
            others.put(e.entId, e);
        }
        for (Dept d : StubServer.GSON.<List<Dept>>fromJson(read("departments"), new TypeToken<List<Dept>>() {
        }.getType())) {
            depts.put(d.deptId, d);
        }
        for (User u : StubServer.GSON.<List<User>>fromJson(read("users"), new TypeToken<List<User>>() {
        }.getType())) {
            users.put(u.userId, u);
        }
        for (List<String> pair : StubServer.GSON.<List<List<String>>>fromJson(read("friends"),
                new TypeToken<List<List<String>>>() {
                }.getType())) {
            addFriend(pair.get(0), pair.get(1));
        }
        for (Group g : StubServer.GSON.<List<Group>>fromJson(read("groups"), new TypeToken<List<Group>>() {
        }.getType())) {
            groups.put(g.groupId, g);
        }
        serviceNumbers = StubServer.GSON.fromJson(read("services"), new TypeToken<List<ServiceNumber>>() {
        }.getType());
    }

    private final File dir;

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server data missing: " + name + ".json in " + dir, e);
        }
    }

    // ---- enterprise and organisation ----

    public String enterpriseId() {
        return enterprise.entId;
    }

    /** The enterprise (null or its id) or another one by id; null when unknown. */
    public Enterprise enterprise(String entId) {
        return entId == null || entId.equals(enterpriseId()) ? enterprise : others.get(entId);
    }

    /** The enterprise the user works for, or null. */
    public Enterprise enterpriseOf(User u) {
        return u == null || u.empId == null || u.empId.isEmpty() ? null : enterprise(u.entId);
    }

    /** Every enterprise the user works for: that of empId first, then those he joined. */
    public synchronized List<Enterprise> enterprisesOf(User u) {
        List<Enterprise> list = new ArrayList<>();
        if (enterpriseOf(u) != null) {
            list.add(enterpriseOf(u));
        }
        for (Job j : u.jobs) {
            list.add(enterprise(j.entId));
        }
        return list;
    }

    public synchronized List<Dept> departments() {
        return departments(null);
    }

    /** The departments of the enterprise (null) or of another one. */
    public synchronized List<Dept> departments(String entId) {
        String key = entId == null || entId.equals(enterpriseId()) ? null : entId;
        List<Dept> list = new ArrayList<>();
        for (Dept d : depts.values()) {
            if (java.util.Objects.equals(d.entId, key)) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized Dept dept(String deptId) {
        return depts.get(deptId);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<User> employees() {
        return employees(null);
    }

    /** The employees of the enterprise (null) or of another one. */
    public synchronized List<User> employees(String entId) {
        String key = entId == null || entId.equals(enterpriseId()) ? null : entId;
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.empId != null && !u.empId.isEmpty() && java.util.Objects.equals(u.entId, key)) {
                list.add(u);
            }
            for (Job j : u.jobs) {
                if (java.util.Objects.equals(j.entId, key)) {
                    list.add(u.in(j));
                }
            }
        }
        return list;
    }

    public synchronized User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /** By mobile number, e-mail or user id. */
    public synchronized User account(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        // the app sends mobile numbers with the country code (+86...); the seed keeps them without
        String mobile = account.startsWith("+86") ? account.substring(3) : account;
        for (User u : users.values()) {
            if (mobile.equals(u.mobile) || account.equalsIgnoreCase(String.valueOf(u.email))
                    || account.equals(u.userId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User employee(String empId) {
        for (User u : users.values()) {
            if (empId != null && empId.equals(u.empId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized void addUser(User u) {
        users.put(u.userId, u);
        touch(u);
    }

    public synchronized long orgTime() {
        return orgTime;
    }

    public synchronized void touchOrg() {
        orgTime = Math.max(orgTime + 1, System.currentTimeMillis());
    }

    /** Marks a user's data as changed now (profile, department, status). */
    public synchronized void touch(User u) {
        touchOrg();
        u.modified = orgTime;
    }

    public String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- friends ----

    public synchronized List<String> friendsOf(String userId) {
        List<String> l = friends.get(userId);
        return l == null ? Collections.emptyList() : new ArrayList<>(l);
    }

    public synchronized boolean areFriends(String a, String b) {
        return friendsOf(a).contains(b);
    }

    public synchronized void addFriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new ArrayList<>());
        friends.computeIfAbsent(b, k -> new ArrayList<>());
        if (!friends.get(a).contains(b)) {
            friends.get(a).add(b);
        }
        if (!friends.get(b).contains(a)) {
            friends.get(b).add(a);
        }
    }

    public synchronized void removeFriend(String a, String b) {
        if (friends.containsKey(a)) {
            friends.get(a).remove(b);
        }
        if (friends.containsKey(b)) {
            friends.get(b).remove(a);
        }
    }

    // ---- groups ----

    public synchronized List<Group> groups() {
        return new ArrayList<>(groups.values());
    }

    /** By group id, or by a chat jid whose local part is the group id. */
    public synchronized Group group(String groupId) {
        if (groupId == null) {
            return null;
        }
        Group g = groups.get(groupId);
        int at = groupId.indexOf('@');
        return g != null || at < 0 ? g : groups.get(groupId.substring(0, at));
    }

    public synchronized void putGroup(Group g) {
        groups.put(g.groupId, g);
    }

    public synchronized void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    // ---- sessions and codes ----

    /** Issues a ticket for the user; the ticket is what the app sends back as its token header. */
    public String login(User u) {
        String t = "TGT-" + newId();
        tokens.put(t, u.userId);
        return t;
    }

    public User userByToken(String token) {
        if (token == null) {
            return null;
        }
        return user(tokens.get(token));
    }

    /** A fresh 6-digit code for the account and purpose (what an SMS or mail would carry). */
    public String issueCode(String account, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account + "|" + type, code);
        StubServer.log("code for " + account + " (" + type + "): " + code);
        return code;
    }

    public String code(String account, String type) {
        return codes.get(account + "|" + type);
    }

    public boolean checkCode(String account, String type, String code) {
        String c = codes.get(account + "|" + type);
        return c != null && c.equals(code);
    }

    // ---- documents and settings ----

    /** The mutable document data/NAME.json (forms, apps, canteen, forum, ...). */
    public JsonElement doc(String name) {
        return docs.computeIfAbsent(name, n -> JsonParser.parseString(read(n)));
    }

    /** The user's settings object for an area (created empty). */
    public JsonObject settings(String userId, String area) {
        return settings.computeIfAbsent(userId + "|" + area, k -> new JsonObject());
    }
}
