// Part of the stand-in for the app's web service back end (see WebService.java): the actions on one issue row,
// votes, comments and shares (server-api.md: likeIssue, listLikeById, commentIssue, listCommentById, updateComment,
// shareIssue, send_other_notification). Shares to friends, Facebook shares and comments by others leave rows in
// the notification table for the users they concern.
package com.obnenia.webservice;

import com.obnenia.webservice.WebService.Reply;
import com.obnenia.webservice.WebService.Req;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.obnenia.webservice.WebService.Reply.row;

public final class IssueActions {

    private IssueActions() {
    }

    static void register(WebService ws) {
        ws.action("likeIssue", IssueActions::likeIssue);
        ws.action("listLikeById", IssueActions::listLikeById);
        ws.action("commentIssue", IssueActions::commentIssue);
        ws.action("listCommentById", IssueActions::listCommentById);
        ws.action("updateComment", IssueActions::updateComment);
        ws.action("shareIssue", IssueActions::shareIssue);
        ws.action("send_other_notification", IssueActions::sendOtherNotification);
    }

    private static Map<String, Object> issue(Req r, String id) throws SQLException {
        return id == null ? null : r.ws.one("SELECT id, user_id, title FROM issue WHERE id = ?", id);
    }

    private static Map<String, Object> user(Req r, String id) throws SQLException {
        return id == null ? null : r.ws.one("SELECT id, name, lastname FROM users WHERE id = ?", id);
    }

    private static String fullName(Map<String, Object> u) {
        return (u.get("name") + " " + (u.get("lastname") == null ? "" : u.get("lastname"))).trim();
    }

    /** Ids of the user's friends: accepted requests in either direction. */
    static List<Object> friends(WebService ws, Object userId) throws SQLException {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : ws.query("SELECT DISTINCT CASE WHEN from_user_id = ? THEN to_user_id ELSE from_user_id END"
                + " AS friend FROM friend_request WHERE status = 'accepted' AND (from_user_id = ? OR to_user_id = ?)"
                + " ORDER BY friend", userId, userId, userId))
            if (!f.get("friend").equals(userId)) ids.add(f.get("friend"));
        return ids;
    }

    private static void notify(WebService ws, Object to, Object actor, Object issueId, String msg) throws SQLException {
        ws.insert("INSERT INTO notification (to_user_id, userid, issueid, msg) VALUES (?, ?, ?, ?)", to, actor, issueId, msg);
    }

    /** like=1 adds the user's vote, like=0 withdraws it; both idempotent. W[1].nums = the new vote count. */
    static Reply likeIssue(Req r) throws SQLException {
        Map<String, Object> i = issue(r, r.p("issueid")), u = user(r, r.p("userid"));
        if (i == null || u == null) return Reply.fail("Issue or user not found !");
        String like = r.p("like");
        if ("1".equals(like)) {
            if (r.ws.count("SELECT COUNT(*) FROM issue_like WHERE issue_id = ? AND user_id = ?", i.get("id"), u.get("id")) == 0)
                r.ws.update("INSERT INTO issue_like (issue_id, user_id) VALUES (?, ?)", i.get("id"), u.get("id"));
        } else if ("0".equals(like)) {
            r.ws.update("DELETE FROM issue_like WHERE issue_id = ? AND user_id = ?", i.get("id"), u.get("id"));
        } else {
            return Reply.fail("like must be 1 or 0");
        }
        return Reply.ok().add(row("nums", r.ws.count("SELECT COUNT(*) FROM issue_like WHERE issue_id = ?", i.get("id"))));
    }

    /** The voters of issue `id`, first vote first; false when there are none. */
    static Reply listLikeById(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : r.ws.query("SELECT u.name, u.lastname, u.image_name, l.created_on FROM issue_like l"
                + " JOIN users u ON u.id = l.user_id WHERE l.issue_id = ? ORDER BY l.created_on, u.id", r.p("id")))
            out.add(row("name", l.get("name"), "lastname", l.get("lastname"), "created_on", l.get("created_on"),
                    "image_url", r.fileUrl(CoreActions.imageName(l))));
        return CoreActions.rows(out);
    }

    /** Stores the comment; W[1].num = the new comment count. The issue's owner is notified of others' comments. */
    static Reply commentIssue(Req r) throws SQLException {
        Map<String, Object> i = issue(r, r.p("issueid")), u = user(r, r.p("userid"));
        String text = r.p("comment") == null ? "" : r.p("comment").trim();
        if (i == null || u == null) return Reply.fail("Issue or user not found !");
        if (text.isEmpty()) return Reply.fail("Please enter comment");
        r.ws.insert("INSERT INTO issue_comment (issue_id, user_id, comment) VALUES (?, ?, ?)", i.get("id"), u.get("id"), text);
        if (!u.get("id").equals(i.get("user_id")))
            notify(r.ws, i.get("user_id"), u.get("id"), i.get("id"), fullName(u) + " commented on your issue: " + i.get("title"));
        return Reply.ok().add(row("num", r.ws.count("SELECT COUNT(*) FROM issue_comment WHERE issue_id = ?", i.get("id"))));
    }

    /** The comments of issue `id`, oldest first; `id` of a row is the comment id. False when there are none. */
    static Reply listCommentById(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.ws.query("SELECT c.id, c.user_id, c.comment, c.created_date, u.name, u.lastname,"
                + " u.image_name FROM issue_comment c JOIN users u ON u.id = c.user_id WHERE c.issue_id = ?"
                + " ORDER BY c.created_date, c.id", r.p("id")))
            out.add(row("name", c.get("name"), "lastname", c.get("lastname"), "created_date", c.get("created_date"),
                    "userid", c.get("user_id"), "id", c.get("id"), "comment", c.get("comment"),
                    "image_url", r.fileUrl(CoreActions.imageName(c))));
        return CoreActions.rows(out);
    }

    /** Replaces a comment's text; `comment` comes twice (raw, then trimmed) and the last one wins. */
    static Reply updateComment(Req r) throws SQLException {
        String text = r.p("comment") == null ? "" : r.p("comment").trim();
        if (text.isEmpty()) return Reply.fail("Please enter comment");
        int n = r.p("commentid") == null ? 0
                : r.ws.update("UPDATE issue_comment SET comment = ? WHERE id = ?", text, r.p("commentid"));
        return n == 0 ? Reply.fail("Comment not found !") : Reply.result("Comment updated successfully !");
    }

    /** shareto=friends (false without an accepted friend; each friend is notified) or public; every share is kept. */
    static Reply shareIssue(Req r) throws SQLException {
        Map<String, Object> i = issue(r, r.p("issueid")), u = user(r, r.p("userid"));
        String to = r.p("shareto");
        if (i == null || u == null) return Reply.fail("Issue or user not found !");
        if (!"friends".equals(to) && !"public".equals(to)) return Reply.fail("shareto must be friends or public");
        List<Object> friends = friends(r.ws, u.get("id"));
        if (to.equals("friends") && friends.isEmpty()) return Reply.fail("Please add friend, than share !");
        r.ws.insert("INSERT INTO share (issue_id, user_id, shareto) VALUES (?, ?, ?)", i.get("id"), u.get("id"), to);
        if (to.equals("friends"))
            for (Object f : friends)
                notify(r.ws, f, u.get("id"), i.get("id"), fullName(u) + " shared an issue with you: " + i.get("title"));
        return Reply.result("Issue shared successfully !");
    }

    /** After a Facebook wall post: records a share of kind facebook and notifies the user's friends. */
    static Reply sendOtherNotification(Req r) throws SQLException {
        Map<String, Object> i = issue(r, r.p("issueid")), u = user(r, r.p("userid"));
        if (i == null || u == null) return Reply.fail("Issue or user not found !");
        r.ws.insert("INSERT INTO share (issue_id, user_id, shareto) VALUES (?, ?, 'facebook')", i.get("id"), u.get("id"));
        for (Object f : friends(r.ws, u.get("id")))
            notify(r.ws, f, u.get("id"), i.get("id"), fullName(u) + " shared an issue on Facebook: " + i.get("title"));
        return Reply.ok();
    }
}
