/*
 * Reads invitation rows from the new_friends_msgs table into InviteMessage objects, newest id
 * first, and updates single rows by id, using the shared DemoDbHelper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravo.enjoystudy.chat.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend invitations and group applications, in DemoDbHelper's new_friends_msgs table.
 */
public class InviteMessageDao {
	private static final String TABLE = "new_friends_msgs";
	private final DemoDbHelper dbHelper;

	public InviteMessageDao(Context context) {
		dbHelper = DemoDbHelper.getInstance(context);
	}

	/** Newest first. */
	public List<InviteMessage> getMessages() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The columns below are read by index, so this select order must match positions 0 to 7.
		Cursor cursor = db.rawQuery("SELECT id, username, head, groupid, groupname, reason, status, time FROM " + TABLE
				+ " ORDER BY id DESC", null);
		try {
			InviteMessage.InviteMesageStatus[] statuses = InviteMessage.InviteMesageStatus.values();
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(0));
				msg.setFrom(cursor.getString(1));
				msg.setAvatar(cursor.getString(2));
				msg.setGroupId(cursor.getString(3));
				msg.setGroupName(cursor.getString(4));
				msg.setReason(cursor.getString(5));
				int status = cursor.getInt(6);
				// Status is stored as an enum ordinal, and a value outside the enum's range leaves
				// the message's status unset.
				if (status >= 0 && status < statuses.length) {
					msg.setStatus(statuses[status]);
				}
				String time = cursor.getString(7);
				// Time is stored as text: null becomes 0, and any other value must parse as a
				// long.
				msg.setTime(time == null ? 0 : Long.parseLong(time));
				messages.add(msg);
			}
		} finally {
			// Closing the cursor in finally releases it even when a row fails to parse.
			cursor.close();
		}
		return messages;
	}

	public void update(int id, ContentValues values) {
		// Only the row whose id matches is changed; if no row has that id, nothing is updated.
		dbHelper.getWritableDatabase().update(TABLE, values, "id = ?", new String[] { String.valueOf(id) });
	}
}
