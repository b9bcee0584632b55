// Part of the stand-in for the app's web service back end (see WebService.java): the notification list of a user
// and the issue a notification points to. Rows of the notification table are written by the actions that notify
// (a share with friends, a Facebook share, a comment on someone's issue).
package com.obnenia.webservice;

import com.obnenia.webservice.WebService.Reply;
import com.obnenia.webservice.WebService.Req;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.obnenia.webservice.WebService.Reply.row;

public final class NotificationActions {

    private NotificationActions() {
    }

    static void register(WebService ws) {
        ws.action("listNotification", NotificationActions::listNotification);
        ws.action("notificationIssue", NotificationActions::notificationIssue);
    }

    /** The notifications to user_id, newest first: {id, userid (who acted), issueid, msg}; false when none. */
    static Reply listNotification(Req r) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : r.ws.query("SELECT n.id, n.userid, n.issueid, n.msg FROM notification n"
                + " JOIN issue i ON i.id = n.issueid WHERE n.to_user_id = ? ORDER BY n.created DESC, n.id DESC",
                r.p("user_id")))
            out.add(row("id", n.get("id"), "userid", n.get("userid"), "issueid", n.get("issueid"), "msg", n.get("msg")));
        return CoreActions.rows(out);
    }

    /** The issue row of issueid, with "share" as the number of its shares; false when there is no such issue. */
    static Reply notificationIssue(Req r) throws SQLException {
        Map<String, Object> i = r.ws.one(CoreActions.ISSUE_SELECT + " WHERE i.id = ?", r.p("userid"), r.p("userid"),
                r.p("issueid"));
        if (i == null) return Reply.fail("No issue found");
        Map<String, Object> issue = CoreActions.issueRow(r, i);
        issue.put("share", i.get("shares"));
        return Reply.ok().add(issue);
    }
}
