/*
 * Builds a username-to-User map from the uers table, then adds one extra entry keyed
 * "item_new_friends" whose unread count is the number of new_friends_msgs rows in either of two
 * pending invite statuses.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.chat.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the chat users of DemoDbHelper's tables, plus the "item_new_friends" entry (the friend
 * requests row of the contact list) with the number of requests not yet answered.
 */
public class PlatformHelper {
	private final DemoDbHelper dbHelper;

	public PlatformHelper(Context context) {
		dbHelper = DemoDbHelper.getInstance(context);
	}

	public Map<String, User> loadAll() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Each row becomes a User keyed by username; a repeated username keeps only the last row
		// read.
		Cursor cursor = db.rawQuery("SELECT username, nick FROM uers", null);
		try {
			while (cursor.moveToNext()) {
				User user = new User(cursor.getString(0));
				user.setNick(cursor.getString(1));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		User newFriends = new User("item_new_friends");
		// Status is compared with the enum ordinals as text, so reordering InviteMesageStatus
		// changes which rows are counted.
		cursor = db.rawQuery("SELECT COUNT(*) FROM new_friends_msgs WHERE status = ? OR status = ?",
				new String[] { String.valueOf(InviteMessage.InviteMesageStatus.BEINVITEED.ordinal()),
						String.valueOf(InviteMessage.InviteMesageStatus.BEAPPLYED.ordinal()) });
		try {
			if (cursor.moveToFirst()) {
				newFriends.setUnreadCount(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		// Put last, so it replaces any real user who has that username.
		users.put(newFriends.getUsername(), newFriends);
		return users;
	}
}
