// Part of the stand-in for the app's web service back end (see WebService.java): friends (lists, search, requests)
// and leaders (lists, follow or dislike, follower counts), as server-api.md "Friends" and "Leaders" describe.
package com.obnenia.webservice;

import com.obnenia.webservice.WebService.Reply;
import com.obnenia.webservice.WebService.Req;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obnenia.webservice.CoreActions.imageName;
import static com.obnenia.webservice.CoreActions.rows;
import static com.obnenia.webservice.WebService.Reply.row;

public final class FriendActions {

    private FriendActions() {
    }

    static void register(WebService ws) {
        ws.action("friendList", FriendActions::friendList);
        ws.action("deleteFriend", FriendActions::deleteFriend);
        ws.action("serachFriend", FriendActions::serachFriend);
        ws.action("friendRequest", FriendActions::friendRequest);
        ws.action("acceptFriend", FriendActions::acceptFriend);
        ws.action("listLeader", FriendActions::listLeader);
        ws.action("followLeader", FriendActions::followLeader);
        ws.action("getAllFollwers", FriendActions::getAllFollwers);
    }

    /** The ids of a comma list ("4,9"), without blanks and repeats. */
    private static Set<Integer> ids(String list) {
        Set<Integer> out = new LinkedHashSet<>();
        if (list == null) return out;
        for (String s : list.split(",")) {
            try {
                if (!s.trim().isEmpty()) out.add(Integer.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                // not an id: skipped
            }
        }
        return out;
    }

    /** friend_request rows f between two users in either direction: takes (a, b, b, a). */
    private static final String BETWEEN = "((f.from_user_id = ? AND f.to_user_id = ?) OR (f.from_user_id = ? AND f.to_user_id = ?))";

    // ------------------------------------------------------------------ friends

    /** Accepted friends of userid with their city and state as names; false when there are none. */
    static Reply friendList(Req r) throws SQLException {
        String me = r.p("userid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : r.ws.query("SELECT u.id, u.name, u.lastname, u.image_name, c.c_name, s.name AS state_name"
                + " FROM users u LEFT JOIN city c ON c.c_id = u.city_id LEFT JOIN state s ON s.id = u.state_id"
                + " WHERE u.id IN (SELECT f.to_user_id FROM friend_request f WHERE f.status = 'accepted' AND f.from_user_id = ?"
                + " UNION SELECT f.from_user_id FROM friend_request f WHERE f.status = 'accepted' AND f.to_user_id = ?)"
                + " ORDER BY u.name, u.lastname, u.id", me, me))
            out.add(row("name", u.get("name"), "lastname", u.get("lastname"), "image_url", r.fileUrl(imageName(u)),
                    "city", u.get("c_name") == null ? "" : u.get("c_name"),
                    "state", u.get("state_name") == null ? "" : u.get("state_name"), "id", u.get("id")));
        return rows(out);
    }

    /** Ends the friendship of userid and id in both directions, then answers with userid's friend list. */
    static Reply deleteFriend(Req r) throws SQLException {
        String me = r.p("userid"), other = r.p("id");
        r.ws.update("DELETE FROM friend_request f WHERE f.status = 'accepted' AND " + BETWEEN, me, other, other, me);
        return friendList(r);
    }

    /**
     * Users other than userid with no friendship or pending request with userid: all of them ("alluser"), those of
     * userid's state ("stateuser") or of userid's ward ("warduser": same state, city, legislative area and ward).
     * Leaders' accounts are users too and are listed (leaders have the friend screens as well).
     */
    static Reply serachFriend(Req r) throws SQLException {
        return rows(candidates(r));
    }

    private static List<Map<String, Object>> candidates(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> me = r.ws.one("SELECT * FROM users WHERE id = ?", r.p("userid"));
        if (me == null) return out;
        String type = r.p("type") == null ? "alluser" : r.p("type");
        List<Object> args = new ArrayList<>();
        String sql = "SELECT u.id, u.name, u.lastname, u.image_name FROM users u WHERE u.id <> ? AND NOT EXISTS"
                + " (SELECT 1 FROM friend_request f WHERE (f.from_user_id = u.id AND f.to_user_id = ?)"
                + " OR (f.from_user_id = ? AND f.to_user_id = u.id))";
        args.add(me.get("id"));
        args.add(me.get("id"));
        args.add(me.get("id"));
        String[] area = type.equals("stateuser") ? new String[] {"state_id"}
                : type.equals("warduser") ? new String[] {"state_id", "city_id", "legislative_id", "ward_no"}
                : type.equals("alluser") ? new String[0] : null;
        if (area == null) return out;
        for (String col : area) {
            sql += " AND u." + col + " = ?";
            args.add(me.get(col));
        }
        for (Map<String, Object> u : r.ws.query(sql + " ORDER BY u.name, u.lastname, u.id", args.toArray()))
            out.add(row("name", u.get("name"), "lastname", u.get("lastname"), "id", u.get("id"),
                    "image_url", r.fileUrl(imageName(u))));
        return out;
    }

    /** Stores a pending request from userid to each of friendid, then answers with the search list of type. */
    static Reply friendRequest(Req r) throws SQLException {
        Map<String, Object> me = r.ws.one("SELECT id FROM users WHERE id = ?", r.p("userid"));
        Set<Integer> to = ids(r.p("friendid"));
        if (me == null || to.isEmpty()) return Reply.fail("No users found");
        Object id = me.get("id");
        for (Integer other : to) {
            if (other.equals(id) || r.ws.count("SELECT COUNT(*) FROM users WHERE id = ?", other) == 0
                    || r.ws.count("SELECT COUNT(*) FROM friend_request f WHERE " + BETWEEN, id, other, other, id) > 0)
                continue;
            r.ws.insert("INSERT INTO friend_request (from_user_id, to_user_id, status) VALUES (?, ?, 'pending')", id, other);
        }
        return Reply.ok(candidates(r));
    }

    /** Accepts the pending requests of each of friendid to userid; false when none was pending. */
    static Reply acceptFriend(Req r) throws SQLException {
        int n = 0;
        for (Integer from : ids(r.p("friendid")))
            n += r.ws.update("UPDATE friend_request SET status = 'accepted'"
                    + " WHERE from_user_id = ? AND to_user_id = ? AND status = 'pending'", from, r.p("userid"));
        return n == 0 ? Reply.fail("No friend request found") : Reply.result("friend request has been accepted !!");
    }

    // ------------------------------------------------------------------ leaders

    private static final String LEADERS = "SELECT l.*,"
            + " (SELECT COUNT(*) FROM follow f WHERE f.leader_id = l.id AND f.kind = 'f') AS followers,"
            + " (SELECT COUNT(*) FROM follow f WHERE f.leader_id = l.id AND f.kind = 'd') AS dislikes"
            + " FROM leader l WHERE l.leader_type = ? AND l.state_id = ? AND l.city_id = ? ORDER BY l.id";

    /** Leaders of type in city cityid of state stateid, with their counted follows and dislikes. */
    private static List<Map<String, Object>> leaders(Req r) throws SQLException {
        return r.ws.query(LEADERS, r.p("type"), r.p("stateid"), r.p("cityid"));
    }

    static Reply listLeader(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : leaders(r))
            out.add(row("leadername", l.get("leadername"), "mobile_no", l.get("mobile_no"),
                    "district_name", l.get("district_name"), "ward_no", l.get("ward_no"),
                    "leader_type", l.get("leader_type"), "id", l.get("id"), "image_url", r.fileUrl(imageName(l))));
        return rows(out);
    }

    /** Sets userid's follow ("f") or dislike ("d") of each of leaderid, the latest winning; answers with listLeader. */
    static Reply followLeader(Req r) throws SQLException {
        String kind = r.p("follow");
        if (!"f".equals(kind) && !"d".equals(kind)) return Reply.fail("Unknown follow kind: " + kind);
        if (r.ws.count("SELECT COUNT(*) FROM users WHERE id = ?", r.p("userid")) == 0) return Reply.fail("User not found !");
        for (Integer leader : ids(r.p("leaderid"))) {
            if (r.ws.count("SELECT COUNT(*) FROM leader WHERE id = ?", leader) == 0) continue;
            r.ws.update("MERGE INTO follow (user_id, leader_id, kind, created) KEY (user_id, leader_id)"
                    + " VALUES (?, ?, ?, CURRENT_TIMESTAMP)", r.p("userid"), leader, kind);
        }
        return listLeader(r);
    }

    /** The leaders of listLeader with "follows" = "followers,dislikes". */
    static Reply getAllFollwers(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : leaders(r))
            out.add(row("leadername", l.get("leadername"), "mobile_no", l.get("mobile_no"),
                    "district_name", l.get("district_name"), "ward_no", l.get("ward_no"), "id", l.get("id"),
                    "image_url", r.fileUrl(imageName(l)), "follows", l.get("followers") + "," + l.get("dislikes")));
        return rows(out);
    }
}
