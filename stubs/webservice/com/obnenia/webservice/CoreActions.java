// Part of the stand-in for the app's web service back end (see WebService.java): reference data, accounts and
// issue actions, plus the shared row builders (user row, issue row, assignto) other handler classes may call.
package com.obnenia.webservice;

import com.obnenia.webservice.WebService.Reply;
import com.obnenia.webservice.WebService.Req;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.obnenia.webservice.WebService.Reply.row;

public final class CoreActions {

    private static final SecureRandom RANDOM = new SecureRandom();
    public static final int PAGE = 10;

    private CoreActions() {
    }

    static void register(WebService ws) {
        ws.action("getallstate", CoreActions::getallstate);
        ws.action("getallcounts", CoreActions::getallcounts);
        ws.action("getalldistrict", CoreActions::getalldistrict);
        ws.action("issueCategoryList", CoreActions::issueCategoryList);
        ws.action("listLegitative", CoreActions::listLegitative);
        ws.action("getWardCityState", CoreActions::getWardCityState);
        ws.action("login", CoreActions::login);
        ws.action("mobileVerification", CoreActions::mobileVerification);
        ws.action("signup", CoreActions::signup);
        ws.action("forgetPassword", CoreActions::forgetPassword);
        ws.action("changePassword", CoreActions::changePassword);
        ws.action("updateProfile", CoreActions::updateProfile);
        ws.action("listIssue", CoreActions::listIssue);
        ws.action("listIssueToLeader", CoreActions::listIssueToLeader);
        ws.action("listIssueuser", CoreActions::listIssueuser);
        ws.action("deleteissue", CoreActions::deleteissue);
        ws.action("createIssue", CoreActions::createIssue);
        ws.action("listRequest", CoreActions::listRequest);
    }

    /** true with the rows, or false (no Result) when there are none. */
    static Reply rows(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? Reply.fail(null) : Reply.ok(rows);
    }

    // ------------------------------------------------------------------ reference data

    private static final String CITIES = "SELECT state_id, c_id, c_name FROM city ORDER BY c_id";
    private static final String WARDS = "SELECT c_id, state_id, l_id, ward_id, leader_area FROM ward ORDER BY ward_id";
    private static final String LEGISLATIVES = "SELECT l_id, leader_area, c_id, state_id FROM legislative ORDER BY l_id";
    private static final String CATEGORIES = "SELECT id, name FROM category ORDER BY id";

    static Reply getallstate(Req r) throws SQLException {
        return rows(r.ws.query("SELECT id, name FROM state ORDER BY id"));
    }

    /** W[2..5] = the row counts of the lists the app caches (W[1] is not read). */
    static Reply getallcounts(Req r) throws SQLException {
        WebService ws = r.ws;
        return Reply.ok()
                .add(row("numstate", ws.count("SELECT COUNT(*) FROM state")))
                .add(row("numcity", ws.query(CITIES).size()))
                .add(row("numward", ws.query(WARDS).size()))
                .add(row("numLid", ws.query(LEGISLATIVES).size()))
                .add(row("numIssueCat", ws.query(CATEGORIES).size()));
    }

    static Reply getalldistrict(Req r) throws SQLException {
        return rows(r.ws.query(CITIES));
    }

    static Reply issueCategoryList(Req r) throws SQLException {
        return rows(r.ws.query(CATEGORIES));
    }

    static Reply listLegitative(Req r) throws SQLException {
        return rows(r.ws.query(LEGISLATIVES));
    }

    static Reply getWardCityState(Req r) throws SQLException {
        return rows(r.ws.query(WARDS));
    }

    // ------------------------------------------------------------------ accounts

    /** Bare image file name of a user or leader row ("noimage.gif" when none). */
    public static String imageName(Map<String, Object> row) {
        Object n = row.get("image_name");
        return n == null || n.toString().isEmpty() ? WebService.NO_IMAGE : n.toString();
    }

    /** The 17 keys login answers with, from a users row. */
    public static Map<String, Object> userRow(Req r, Map<String, Object> u) {
        return row("id", u.get("id"), "email", u.get("email"), "name", u.get("name"), "lastname", u.get("lastname"),
                "mobile_no", u.get("mobile_no"), "ward_no", u.get("ward_no"), "password", u.get("password"),
                "user_type", u.get("user_type"), "leader_type", u.get("leader_type"), "leader_id", u.get("leader_id"),
                "created_date", u.get("created_date"), "image_url", r.fileUrl(imageName(u)),
                "image_name", imageName(u), "city", u.get("city_id"), "state", u.get("state_id"),
                "age", u.get("age"), "legislative_id", u.get("legislative_id"));
    }

    static Reply login(Req r) throws SQLException {
        Map<String, Object> u = r.ws.one("SELECT * FROM users WHERE mobile_no = ? AND password = ?",
                r.p("mob"), r.p("password"));
        if (r.p("mob") == null || u == null) return Reply.fail("Mobile number or password does not match");
        if (r.p("deviceid") != null) r.ws.update("UPDATE users SET device_id = ? WHERE id = ?", r.p("deviceid"), u.get("id"));
        return Reply.ok().add(userRow(r, u));
    }

    private static String taken(WebService ws, String mobile, String email, Object exceptId) throws SQLException {
        Object id = exceptId == null ? -1 : exceptId;
        if (mobile != null && ws.count("SELECT COUNT(*) FROM users WHERE mobile_no = ? AND id <> ?", mobile.trim(), id) > 0)
            return "This mobile number is already registered !";
        if (email != null && ws.count("SELECT COUNT(*) FROM users WHERE LOWER(email) = LOWER(?) AND id <> ?", email.trim(), id) > 0)
            return "This email id is already registered !";
        return null;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static Reply mobileVerification(Req r) throws SQLException {
        String mobile = r.p("mobileno"), email = r.p("email");
        if (mobile == null) return Reply.fail("Please enter mobile number !");
        String refusal = taken(r.ws, mobile, email, null);
        if (refusal != null) return Reply.fail(refusal);
        String code = digits(4);
        r.ws.update("DELETE FROM verification WHERE mobile_no = ?", mobile.trim());
        r.ws.update("INSERT INTO verification (mobile_no, email, code) VALUES (?, ?, ?)", mobile.trim(), email, code);
        WebService.log("SMS to " + mobile.trim() + ": your verification code is " + code);
        return Reply.ok().add(row("code", code));
    }

    private static Integer age(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Reply signup(Req r) throws SQLException {
        String mobile = r.p("mobileno"), email = r.p("email"), password = r.p("password");
        if (mobile == null || email == null || password == null || r.p("name") == null)
            return Reply.fail("Please fill name, email, mobile number and password !");
        if (r.p("age") != null && age(r.p("age")) == null) return Reply.fail("Please enter a valid age !");
        String refusal = taken(r.ws, mobile, email, null);
        if (refusal != null) return Reply.fail(refusal);
        r.ws.insert("INSERT INTO users (name, lastname, email, mobile_no, password, age, state_id, city_id, legislative_id,"
                        + " ward_no, user_type, leader_type, leader_id, image_name, device_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'user', NULL, 0, ?, ?)",
                r.p("name"), r.p("lastname"), email.trim(), mobile.trim(), password, age(r.p("age")), r.p("state"),
                r.p("city"), r.p("lid"), r.p("wardno"), WebService.NO_IMAGE, r.p("deviceid"));
        return Reply.result("Registered successfully !");
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    static Reply forgetPassword(Req r) throws SQLException {
        String email = r.p("email");
        Map<String, Object> u = email == null ? null
                : r.ws.one("SELECT id, email FROM users WHERE LOWER(email) = LOWER(?)", email.trim());
        if (u == null) return Reply.fail("This email id is not registered !");
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(RANDOM.nextInt(chars.length())));
        r.ws.update("UPDATE users SET password = ? WHERE id = ?", pw.toString(), u.get("id"));
        WebService.log("mail to " + u.get("email") + ": your new password is " + pw);
        return Reply.result("Your password is updated, Please check your mail !");
    }

    static Reply changePassword(Req r) throws SQLException {
        String np = r.p("newpassword");
        if (np == null) return Reply.fail("Please enter a new password !");
        int n = r.ws.update("UPDATE users SET password = ? WHERE id = ? AND password = ?", np, r.p("userid"), r.p("oldpassword"));
        return n == 0 ? Reply.fail("Existing password is not correct !") : Reply.result("Password changed successfully !");
    }

    static Reply updateProfile(Req r) throws SQLException {
        Map<String, Object> u = r.ws.one("SELECT * FROM users WHERE id = ?", r.p("userid"));
        if (u == null) return Reply.fail("User not found !");
        String refusal = taken(r.ws, r.p("mobileno"), r.p("email"), u.get("id"));
        if (refusal != null) return Reply.fail(refusal.replace("registered", "registered with another account"));
        if (r.p("age") != null && age(r.p("age")) == null) return Reply.fail("Please enter a valid age !");
        String image = r.p("imageurl") == null ? null : WebService.basename(r.p("imageurl"));
        r.ws.update("UPDATE users SET name = COALESCE(?, name), lastname = COALESCE(?, lastname),"
                        + " email = COALESCE(?, email), mobile_no = COALESCE(?, mobile_no), age = COALESCE(?, age),"
                        + " legislative_id = COALESCE(?, legislative_id), ward_no = COALESCE(?, ward_no),"
                        + " city_id = COALESCE(?, city_id), state_id = COALESCE(?, state_id),"
                        + " image_name = COALESCE(?, image_name) WHERE id = ?",
                trim(r.p("name")), trim(r.p("lastname")), trim(r.p("email")), trim(r.p("mobileno")), age(r.p("age")),
                trim(r.p("lid")), trim(r.p("wardno")), trim(r.p("city")), trim(r.p("state")),
                image == null || image.isEmpty() ? null : image, u.get("id"));
        return Reply.result("Profile updated successfully !");
    }

    // ------------------------------------------------------------------ issues

    /** Issue columns plus category, creator and the counts relative to a user; takes (userid, userid) first. */
    public static final String ISSUE_SELECT = "SELECT i.*, c.name AS cat, u.name AS uname, u.lastname AS ulastname,"
            + " u.image_name AS uimage,"
            + " (SELECT COUNT(*) FROM issue_like l WHERE l.issue_id = i.id) AS likes,"
            + " (SELECT COUNT(*) FROM issue_comment m WHERE m.issue_id = i.id) AS comments,"
            + " (SELECT COUNT(*) FROM share s WHERE s.issue_id = i.id) AS shares,"
            + " (SELECT COUNT(*) FROM issue_like l WHERE l.issue_id = i.id AND l.user_id = ?) AS userlike,"
            + " (SELECT COUNT(*) FROM share s WHERE s.issue_id = i.id AND s.user_id = ?) AS usershare"
            + " FROM issue i LEFT JOIN category c ON c.id = i.category_id LEFT JOIN users u ON u.id = i.user_id";

    /** Issue rows (ISSUE_SELECT) matching where/args, newest first, LIMIT start,10 (start < 0: all). */
    public static List<Map<String, Object>> issues(Req r, String userid, String where, List<Object> args, int start)
            throws SQLException {
        List<Object> all = new ArrayList<>();
        all.add(userid);
        all.add(userid);
        all.addAll(args);
        String sql = ISSUE_SELECT + " WHERE " + where + " ORDER BY i.created_date DESC, i.id DESC";
        if (start >= 0) {
            sql += " LIMIT ? OFFSET ?";
            all.add(PAGE);
            all.add(start);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : r.ws.query(sql, all.toArray())) out.add(issueRow(r, i));
        return out;
    }

    /** The "Issue row" of server-api.md from an ISSUE_SELECT row; "share" is the per-user flag. */
    public static Map<String, Object> issueRow(Req r, Map<String, Object> i) throws SQLException {
        String image = str(i.get("image_name")), thumb = str(i.get("video_thumb"));
        boolean view = "view".equals(i.get("type"));
        Object leaderType = view ? (i.get("createdby") == null ? "" : i.get("createdby")) : null;
        Object img = i.get("uimage");
        return row("id", i.get("id"), "cat", i.get("cat") == null ? "" : i.get("cat"),
                "created_date", i.get("created_date"), "title", i.get("title"),
                "description", i.get("description") == null ? "" : i.get("description"),
                "ward_no", i.get("ward_no") == null ? "" : i.get("ward_no"),
                "user_image", r.fileUrl(img == null || img.toString().isEmpty() ? WebService.NO_IMAGE : img.toString()),
                "name", i.get("uname") == null ? "" : i.get("uname"),
                "lastname", i.get("ulastname") == null ? "" : i.get("ulastname"),
                "status", i.get("status"), "video_url", thumb.isEmpty() ? "" : r.fileUrl(thumb),
                "leader_type", leaderType, "assignto", assignto(r.ws, i),
                "image_url", image.isEmpty() ? "" : r.fileUrl(image), "likes", i.get("likes"),
                "comments", i.get("comments"), "share", flag(i.get("usershare")), "userlike", flag(i.get("userlike")));
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String flag(Object count) {
        return count != null && ((Number) count).longValue() > 0 ? "1" : "0";
    }

    /** Stored assignto, else "<leadername> (<leader_type>)" of the area's leader, else "Not assigned". */
    public static String assignto(WebService ws, Map<String, Object> issue) throws SQLException {
        Object stored = issue.get("assignto");
        if (stored != null && !stored.toString().isEmpty()) return stored.toString();
        Map<String, Object> cat = ws.one("SELECT assign_type FROM category WHERE id = ?", issue.get("category_id"));
        List<String> order = new ArrayList<>();
        if (cat != null && cat.get("assign_type") != null) order.add(cat.get("assign_type").toString());
        for (String t : new String[]{"PARSHAD", "MLA", "MP"}) if (!order.contains(t)) order.add(t);
        for (String t : order) {
            String col = t.equals("PARSHAD") ? "ward_no" : t.equals("MLA") ? "legislative_id" : "city_id";
            Object area = issue.get(col);
            if (area == null) continue;
            Map<String, Object> l = ws.one("SELECT leadername FROM leader WHERE leader_type = ? AND " + col
                    + " = ? ORDER BY id", t, area);
            if (l != null) return l.get("leadername") + " (" + t + ")";
        }
        return "Not assigned";
    }

    /** Citizen feed: issues of the sent area, views of leaders over it, public shares, friends' shares. */
    static Reply listIssue(Req r) throws SQLException {
        String userid = r.p("userid");
        List<Object> args = new ArrayList<>();
        StringBuilder area = new StringBuilder();
        String[][] cols = {{"i.state_id", "state"}, {"i.city_id", "city"}, {"i.legislative_id", "legitativeid"},
                {"i.ward_no", "wardno"}};
        for (String[] c : cols) {
            if (r.p(c[1]) == null) continue;
            area.append(area.length() == 0 ? "" : " AND ").append(c[0]).append(" = ?");
            args.add(r.p(c[1]));
        }
        String where = "(" + (area.length() == 0 ? "FALSE" : area) + ")"
                + " OR (i.type = 'view' AND EXISTS (SELECT 1 FROM users lu JOIN leader ld ON ld.id = lu.leader_id"
                + " WHERE lu.id = i.user_id AND ((ld.leader_type = 'PARSHAD' AND ld.ward_no = ?)"
                + " OR (ld.leader_type = 'MLA' AND ld.legislative_id = ?) OR (ld.leader_type = 'MP' AND ld.city_id = ?))))"
                + " OR EXISTS (SELECT 1 FROM share s WHERE s.issue_id = i.id AND s.shareto = 'public')"
                + " OR EXISTS (SELECT 1 FROM share s JOIN friend_request f ON f.status = 'accepted'"
                + " AND ((f.from_user_id = s.user_id AND f.to_user_id = ?) OR (f.to_user_id = s.user_id AND f.from_user_id = ?))"
                + " WHERE s.issue_id = i.id AND s.shareto = 'friends')";
        args.add(r.p("wardno"));
        args.add(r.p("legitativeid"));
        args.add(r.p("city"));
        args.add(userid);
        args.add(userid);
        return rows(issues(r, userid, where, args, Math.max(0, r.num("startlimit", 0))));
    }

    /** Leader feed: issues of the leader's area (ward, legislative area or city by type) and the leader's own. */
    static Reply listIssueToLeader(Req r) throws SQLException {
        String userid = r.p("userid");
        Map<String, Object> l = r.ws.one("SELECT * FROM leader WHERE id = ?", r.p("leaderid"));
        if (l == null)
            l = r.ws.one("SELECT ld.* FROM leader ld JOIN users u ON u.leader_id = ld.id WHERE u.id = ?", userid);
        List<Object> args = new ArrayList<>();
        String where = "(i.user_id = ?";
        args.add(userid);
        if (l != null) {
            String t = String.valueOf(l.get("leader_type"));
            String col = t.equals("PARSHAD") ? "ward_no" : t.equals("MLA") ? "legislative_id" : "city_id";
            where += " OR i." + col + " = ?";
            args.add(l.get(col));
        }
        where += ")";
        if (r.p("ward") != null && !r.p("ward").equals("0")) {
            where += " AND i.ward_no = ?";
            args.add(r.p("ward"));
        }
        return rows(issues(r, userid, where, args, Math.max(0, r.num("startlimit", 0))));
    }

    static Reply listIssueuser(Req r) throws SQLException {
        List<Object> args = new ArrayList<>();
        args.add(r.p("userid"));
        return rows(issues(r, r.p("userid"), "i.user_id = ?", args, Math.max(0, r.num("startlimit", 0))));
    }

    static Reply deleteissue(Req r) throws SQLException {
        String id = r.p("issueid");
        if (id == null || r.ws.count("SELECT COUNT(*) FROM issue WHERE id = ?", id) == 0) return Reply.fail("Issue not found !");
        r.ws.update("DELETE FROM issue_like WHERE issue_id = ?", id);
        r.ws.update("DELETE FROM issue_comment WHERE issue_id = ?", id);
        r.ws.update("DELETE FROM share WHERE issue_id = ?", id);
        r.ws.update("DELETE FROM notification WHERE issueid = ?", id);
        r.ws.update("DELETE FROM issue WHERE id = ?", id);
        return Reply.result("Issue deleted successfully !");
    }

    static Reply createIssue(Req r) throws SQLException {
        Map<String, Object> u = r.ws.one("SELECT * FROM users WHERE id = ?", r.p("user_id"));
        if (u == null) return Reply.fail("User not found !");
        if (r.p("title") == null) return Reply.fail("Please enter the title !");
        String type = r.p("type") != null ? r.p("type") : "user".equals(u.get("user_type")) ? "issue" : "view";
        if (!type.equals("issue") && !type.equals("view")) return Reply.fail("Unknown type: " + type);
        Object createdby = null;
        if (type.equals("view")) createdby = r.p("createdby") != null ? r.p("createdby") : u.get("leader_type");
        String image = r.p("image_url") == null ? "" : WebService.basename(r.p("image_url"));
        String thumb = "";
        String video = r.p("video_url");
        if (video != null) {
            try {
                byte[] jpeg = Base64.getMimeDecoder().decode(video.replace(' ', '+'));
                if (jpeg.length > 0) {
                    String stem = image.isEmpty() ? r.p("user_id") + "_" + System.currentTimeMillis()
                            : image.contains(".") ? image.substring(0, image.lastIndexOf('.')) : image;
                    thumb = stem + "_thumb.jpg";
                    r.ws.putFile(thumb, jpeg);
                }
            } catch (IllegalArgumentException e) {
                WebService.log("createIssue: video_url is not Base64, no thumbnail kept");
            }
        }
        Map<String, Object> issue = row("category_id", r.p("category"), "state_id", r.p("stateid"),
                "city_id", r.p("cityid"), "legislative_id", r.p("lid"), "ward_no", r.p("ward_no"), "assignto", null);
        String assignto = assignto(r.ws, issue);
        r.ws.insert("INSERT INTO issue (user_id, category_id, title, description, state_id, city_id, legislative_id,"
                        + " ward_no, lat, lng, type, createdby, image_name, video_thumb, status, assignto, created_date)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Open', ?, ?)",
                u.get("id"), r.p("category"), r.p("title"), r.p("description") == null ? "" : r.p("description"),
                r.p("stateid"), r.p("cityid"), r.p("lid"), r.p("ward_no"), r.p("lat") == null ? "0.0" : r.p("lat"),
                r.p("long") == null ? "0.0" : r.p("long"), type, createdby, image, thumb, assignto,
                new Timestamp(System.currentTimeMillis()));
        return Reply.result(type.equals("view") ? "Your view has been posted successfully !"
                : "Your issue has been posted successfully !");
    }

    // ------------------------------------------------------------------ friends

    /** Pending friend requests to userid; false when there are none (a "0" badge otherwise). */
    static Reply listRequest(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : r.ws.query("SELECT u.name, u.lastname, u.image_name, f.from_user_id"
                + " FROM friend_request f JOIN users u ON u.id = f.from_user_id"
                + " WHERE f.to_user_id = ? AND f.status = 'pending' ORDER BY f.id", r.p("userid")))
            out.add(row("name", f.get("name"), "lastname", f.get("lastname"), "image_url", r.fileUrl(imageName(f)),
                    "user_id", f.get("from_user_id")));
        return rows(out);
    }
}
