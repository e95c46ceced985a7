/*
 * Static helpers over the local chat database: connect rows, keyed by userid, and mygroup rows,
 * keyed by groupid, are read into ConnectVO and GroupVO objects and written back through upsert
 * methods, while the member and list calls pass straight to ChatDbHelper. Each direct query
 * borrows the database with DatabaseManager.openDatabase() and hands it back with closeDatabase()
 * in a finally block. The save methods first run a lookup, which opens and closes the database on
 * its own, and only then open it again to insert, so the calls never nest. In these direct
 * methods, errors are printed or logged and swallowed, leaving the default return values.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.text.TextUtils;

import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.vo.GroupVO;

import java.util.ArrayList;

public class ChatDbUtils {

	/**
	 * Returns true when no connect row has this userid. id keeps its initial empty string if the
	 * query matches nothing or throws, and a stored null userid also counts as absent.
	 */
	public static boolean isConnectAbsent(Context context, String chatId){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String id = "";
		Cursor cursor = null;
		try {
			cursor = db.query("connect", new String[] { "userid" }, "userid=?", new String[] { chatId }, null, null, null);
			 
			// If several rows match, the loop leaves the last row's value.
			while (cursor.moveToNext()) {

				id = cursor.getString(cursor.getColumnIndex("userid"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				// Runs even when the query failed, so the openDatabase above is always balanced.
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "".equals(id) || id==null;
	}
	
	
	/**
	 * Yields the stored group name, or the empty string when no mygroup row matches or the query
	 * fails.
	 */
	public static String getGroupName(Context context, String chatId){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String groupname = "";
		Cursor cursor = null;
		try {
			cursor = db.query("mygroup", new String[] { "groupname" }, "groupid=?", new String[] { chatId }, null, null, null);
			 
			while (cursor.moveToNext()) {
				groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groupname;
	}
	
	/**
	 * Always returns a GroupVO, never null. When nothing matches, its fields keep whatever a new
	 * GroupVO holds, so saveGroupRecord tests groupId rather than null to decide whether the group
	 * exists.
	 */
	public static GroupVO getGroup(Context context, String chatId){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		GroupVO groupVO = new GroupVO();
		Cursor cursor = null;
		try {
			cursor = db.query("mygroup",
					new String[] { "groupid", "groupimg", "groupname", "group_type"}, "groupid=?", new String[] { chatId }, null, null, null);
			 
			while (cursor.moveToNext()) {
				groupVO.groupId = cursor.getString(cursor.getColumnIndex("groupid"));
				groupVO.groupImg = cursor.getString(cursor.getColumnIndex("groupimg"));
				groupVO.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
				groupVO.groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groupVO;
	}
	
	/**
	 * Removes every row of the connect table and leaves other tables untouched.
	 */
	public static void delete(Context context){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String sql = "delete from connect";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same single-column lookup as getGroupName but on connect, giving the empty string when the
	 * user is unknown or the query fails.
	 */
	public static String getConnectNickname(Context context, String chatId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String nickname = "";
		Cursor cursor = null;
		try {
			cursor = db.query("connect", new String[] { "nickname" }, "userid=?", new String[] { chatId }, null, null, null);
			while (cursor.moveToNext()) {
				nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nickname;
	}
	
	/**
	 * Check whether this chat ID IS EXIST
	 */
	public static boolean hasConnectId(Context context, String chatId) {
		// getConnect returns null when nothing matches, so the null check covers unknown ids
		// before the userid itself is tested.
		ConnectVO connectVO = getConnect(context, chatId);
		return connectVO!=null && !TextUtils.isEmpty(connectVO._id);
	}
	
	/**
	 * 根据userid查询connect
	 */
	public static ConnectVO getConnect(Context context, String chatId) {
		// Returns null when no row matches. A new ConnectVO is built for each matched row, so with
		// duplicate userids the last row wins.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ConnectVO connectVO = null;
		Cursor cursor = null;
		try {
			cursor = db.query("connect", new String[] { "userid", "nickname", "headurl", "identity", "userType",
					"memoname", "memonamepy", "contactname", "contactnamepy", "phonehidden"}, "userid=?", new String[] { chatId }, null, null, null);
			 
			while (cursor.moveToNext()) {
				connectVO = new ConnectVO();
				connectVO._id = cursor.getString(cursor.getColumnIndex("userid"));
				connectVO.headIcon = cursor.getString(cursor.getColumnIndex("headurl"));
				connectVO.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				connectVO.identity = cursor.getString(cursor.getColumnIndex("identity"));
				connectVO.userType = cursor.getInt(cursor.getColumnIndex("userType"));
				connectVO.memoName = cursor.getString(cursor.getColumnIndex("memoname"));
				connectVO.memoNamePY = cursor.getString(cursor.getColumnIndex("memonamepy"));
				connectVO.contactName = cursor.getString(cursor.getColumnIndex("contactname"));
				connectVO.contactNamePY = cursor.getString(cursor.getColumnIndex("contactnamepy"));
				connectVO.phoneHidden = cursor.getString(cursor.getColumnIndex("phonehidden"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connectVO;
	}
	
	/**
	 * save connect
	 */
	public static void saveConnectFields(Context context, String chatId, String userName, String userImg, String identity, int userType) {
		// Only these five fields are set; memo, contact and phone fields stay as a new ConnectVO
		// leaves them.
		ConnectVO connectVO = new ConnectVO();
		connectVO._id = chatId;
		connectVO.nickName = userName;
		connectVO.headIcon = userImg;
		connectVO.identity = identity;
		connectVO.userType = userType;
		saveConnect(context, connectVO);
	}
	
	/**
	 * save connect
	 */
	public static void saveConnect(Context context, ConnectVO connectVO) {
		// A record lacking a userid or nickname is dropped without a write or a log entry.
		if (connectVO == null || StringUtil.isEmpty(connectVO._id)
				|| StringUtil.isEmpty(connectVO.nickName)) {
			return;
		}
		// Upsert: an existing userid is updated in place rather than inserted twice. The lookup
		// closes its own database handle before the insert branch opens one.
		if(hasConnectId(context, connectVO._id)){
			updateConnect(context, connectVO);
		}else{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try {
				// The insert writes all ten columns, including empty memo and contact values,
				// unlike updateConnect, which skips those when empty.
				ContentValues cv = new ContentValues();
				cv.put("userid", connectVO._id);
				cv.put("nickname", connectVO.nickName);
				cv.put("headurl", connectVO.headIcon);
				cv.put("identity", connectVO.identity);
				cv.put("userType", connectVO.userType);
				cv.put("memoname", connectVO.memoName);
				cv.put("memonamepy", connectVO.memoNamePY);
				cv.put("contactname", connectVO.contactName);
				cv.put("contactnamepy", connectVO.contactNamePY);
				cv.put("phonehidden", connectVO.phoneHidden);
				db.insert("connect", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	public static long saveGroupMember(GroupMemberVO1 newMember)
	{        
		// Looks up by group and member id, inserts when absent and otherwise updates, returning
		// whatever ChatDbHelper returns for that operation.
		GroupMemberVO1 member = ChatDbHelper.queryGroupMember(newMember.group_id, newMember.member_id);
		if(member==null)
			return ChatDbHelper.insertGroupMember(newMember);
		else
			return ChatDbHelper.updateGroupMember(newMember);
	}	
	
	  public static ArrayList<GroupMemberVO1> getGroupMembers(String group_id, String owner_id)
	    {
	        return ChatDbHelper.queryGroupMembers(group_id, owner_id);
	    }
	  
	 public static GroupMemberVO1 getGroupMember(String group_id, String member_id)
	 {
		 return ChatDbHelper.queryGroupMember(group_id, member_id);
	 }
	 
	 public static long removeGroupMembers(String group_id)
	    {
		 return ChatDbHelper.deleteGroupMembers(group_id);
	 }

	 public static int countGroupMembers(String group_id)
	    {
		 return ChatDbHelper.countGroupMembers(group_id);
	 }
	 
	 /**
		 * 更新关系表connect
		 * @param context
		 * @param connectVO
		 */
		public static long updateConnect(Context context, ConnectVO connectVO) {
			// Stays 0 if the update throws, so a return of 0 means either no matching userid or a
			// failure; otherwise it holds the affected row count from SQLiteDatabase.update.
			long updates = 0;
			SQLiteDatabase db = null;
			String where = "userid=?";
			String[] where_values = { connectVO._id };
			try {
				db = DatabaseManager.getInstance().openDatabase();
				ContentValues cv = new ContentValues();
				cv.put("nickname", connectVO.nickName);
				cv.put("headurl", connectVO.headIcon);
				cv.put("identity", connectVO.identity);
				cv.put("userType", connectVO.userType);
				// update备注信息
				if(!StringUtil.isEmpty(connectVO.memoName)){
					cv.put("memoname", connectVO.memoName);
				}
				if(!StringUtil.isEmpty(connectVO.memoNamePY)){
					cv.put("memonamepy", connectVO.memoNamePY);
				}
				if(!StringUtil.isEmpty(connectVO.contactName)){
					cv.put("contactname", connectVO.contactName);
				}
				if(!StringUtil.isEmpty(connectVO.contactNamePY)){
					cv.put("contactnamepy", connectVO.contactNamePY);
				}
				if(!StringUtil.isEmpty(connectVO.phoneHidden)){
					cv.put("phonehidden", connectVO.phoneHidden);
				}
				
				updates = db.update("connect", cv, where, where_values);
			} catch (SQLiteDiskIOException e) {
				LogUtil2.error("DBUtils", "insert:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil2.warn("DBUtils", "insert:" + e);
				e.printStackTrace();
			} finally {
				// db is null only if openDatabase threw, and then there is nothing to close.
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			return updates;
		}
		
		/**
		 * @param context
		 * @param groupId
		 * @param groupImg
		 * @param groupName
		 */
		public static void saveGroup(Context context, String groupId,
				String groupImg, String groupName) {
			// Only id, image and name are set; saveGroupRecord then chooses between insert and
			// update.
			GroupVO groupVO = new GroupVO();
			groupVO.groupId = groupId;
			groupVO.groupImg = groupImg;
			groupVO.groupName = groupName;
			saveGroupRecord(context, groupVO);
		}

		/**
		 * used to update group member count
		 * 
		 */
		public static void saveGroupWithCount(Context context, String groupId,
				String groupImg, String groupName, int usercount) {
			GroupVO groupVO = new GroupVO();
			groupVO.groupId = groupId;
			groupVO.groupImg = groupImg;
			groupVO.groupName = groupName;
			// On an existing group a positive count replaces the stored one, so 12 becomes the new
			// usercount; 0 or less leaves it unchanged because updateGroup skips non-positive
			// counts.
			groupVO.userCount = usercount;
			saveGroupRecord(context, groupVO);
		}

		/**
		 * save group to local database
		 * 
		 */
		public static void saveGroupRecord(Context context, GroupVO groupVO) {
			// A group needs both an id and a name; otherwise an error is logged and nothing is
			// saved.
			if (TextUtils.isEmpty(groupVO.groupId)
					|| TextUtils.isEmpty(groupVO.groupName)) {
				LogUtil2.error("error", "insertGroup data contain null");
				return;
			}
			GroupVO oldGroupVo = getGroup(context, groupVO.groupId);
			// getGroup never returns null, so existence is judged by whether the loaded row filled
			// in groupId.
			if(oldGroupVo!=null && !TextUtils.isEmpty(oldGroupVo.groupId)){
				updateGroup(context, groupVO);
			}else{
				SQLiteDatabase db = null;
				try {
					db = DatabaseManager.getInstance().openDatabase();
					// A fresh insert writes usercount and group_type as the GroupVO holds them,
					// with no positive-count check.
					ContentValues cv = new ContentValues();
					cv.put("groupimg", groupVO.groupImg);
					cv.put("groupname", groupVO.groupName);
					cv.put("groupid", groupVO.groupId);
					cv.put("usercount", groupVO.userCount);
					cv.put("group_type", groupVO.groupType);
					db.insert("mygroup", null, cv);
				} catch (SQLiteDiskIOException e) {
					LogUtil2.error("DBUtils", "insert:" + e);
					e.printStackTrace();
				} catch (Exception e) {
					LogUtil2.warn("DBUtils", "insert:" + e);
					e.printStackTrace();
				} finally {
					if (db != null) {
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			}
		}
		
		/**
		 * 修改群组mygroup信息
		 * @param context
		 * @param groupVO
		 * @return
		 */
		public static long updateGroup(Context context, GroupVO groupVO) {
			long updates = 0;
			SQLiteDatabase db = null;
			String where = "groupid=?";
			String[] where_values = { groupVO.groupId };
			try {
				db = DatabaseManager.getInstance().openDatabase();
				ContentValues cv = new ContentValues();
				cv.put("groupimg", groupVO.groupImg);
				cv.put("groupname", groupVO.groupName);
				cv.put("group_type", groupVO.groupType);
				// Only a positive userCount is written, so callers passing 0 keep the stored
				// member count.
				if(groupVO.userCount>0){
					cv.put("usercount", groupVO.userCount);
				}
				
				// Returns the number of mygroup rows changed, or 0 if the groupid is unknown or
				// the update failed.
				updates = db.update("mygroup", cv, where, where_values);
			} catch (SQLiteDiskIOException e) {
				LogUtil2.error("DBUtils", "insert:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil2.warn("DBUtils", "insert:" + e);
				e.printStackTrace();
			} finally {
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			return updates;
		}
		
		public static ArrayList<ConnectVO> getConnects(){
			return ChatDbHelper.queryConnects();
		}
		
		public static ArrayList<GroupVO> getGroups(){
			return ChatDbHelper.queryGroups();
		}
		
		/**
		 * Goes straight to ChatDbHelper, bypassing saveGroupRecord's id and name checks.
		 */
		public static long createGroup(String groupID, String groupAvatar, String groupName)
		{
			return ChatDbHelper.updateGroupNameAndAvatar(groupID, groupAvatar, groupName); 
		}
		
		public static long renameGroup(String groupID, String newName)
		{
			return ChatDbHelper.updateGroupName(groupID, newName); 
		}
		
		public static long setUserGroupName(String groupID, String userId, String userGroupName)
		{
			return ChatDbHelper.updateGroupMemberNickName(groupID, userId, userGroupName); 
		}
		
	 	public static long deleteGroupMember(String group_id, String member_id)
	    {
	 		return ChatDbHelper.deleteGroupMember(group_id, member_id);
	    }
		
		public static long setMemoName(String member_id,String memo)
	    {
			return ChatDbHelper.updateMemoName(member_id, memo);
	    }
	 
}
