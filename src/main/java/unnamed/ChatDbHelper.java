/*
 * Stores contacts, groups and group members in a local SQLite database, and creates and upgrades
 * its tables. onCreate builds the tables `connect`, `mygroup`, `group_connect` and
 * `table_name_group_member`; onUpgrade adds columns by version pair. The static methods do not use
 * a helper instance. Each one takes a connection from
 * DatabaseManager.getInstance().openDatabase(), runs one query, insert, update or delete, and
 * releases it with closeDatabase() in a finally block, so opens and closes stay paired. Errors in
 * those methods are printed and logged, and the method returns its starting value: 0 for counts
 * and row results, null for queries.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.vo.GroupVO;

import java.util.ArrayList;

/**
 * 联系人、群组和群成员表的 SQLiteOpenHelper；
 * 静态方法通过 DatabaseManager 打开和关闭数据库连接。
 */
@SuppressLint("NewApi")
public class ChatDbHelper extends SQLiteOpenHelper {
    /**
     * Passes the version number to SQLiteOpenHelper, which compares it with the stored version and
     * then calls onCreate for a new file or onUpgrade for an older one.
     */
    public ChatDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any exception here is printed and not thrown, so onCreate returns normally even if a
        // statement fails.
        try {
            // The UNIQUE constraint on `userid` makes a second insert of the same user id into
            // `connect` fail. `mygroup` and `group_connect` have no such constraint.
            String createDbSql = "create table connect (_id INTEGER PRIMARY KEY AUTOINCREMENT,headurl varchar(400),userid varchar(400) UNIQUE,nickname varchar(200),identity varchar(200),userType INTEGER,memoname varchar(200),memonamepy varchar(200),contactname varchar(200),contactnamepy varchar(200),phonehidden varchar(200))";
            String createDbSql1 = "create table mygroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid varchar(400),groupimg varchar(400),groupname varchar(400),usercount INTEGER,group_type INTEGER)";
            String createDbSql2 = "create table group_connect (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid varchar(400),userid varchar(400))";
            db.execSQL(createDbSql); // 创建表
            db.execSQL(createDbSql1); // 创建表
            db.execSQL(createDbSql2); // 创建表
            // The member table is built by the same method the upgrade path uses, so new installs
            // and upgraded installs get one definition of its columns.
            createGroupMemberTable(db);
            LogUtil2.debug("dbHelper", "dbHelper onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        }

    } // onCreate 在打开数据库时,如果数据库不存在,会调用onCreate方法，用于创建表。但需要手动调用getWriteableDatabase()或者getReadedDatabase()方法才会创建

    private void createGroupMemberTable(SQLiteDatabase db) {
        // Because of IF NOT EXISTS, calling this when the table already exists does nothing. The
        // 1→3 upgrade branch relies on that when it calls this twice. The table has no unique key
        // on (group_id, group_member_id), so repeated inserts for one member create separate rows.
        String createDbSql2 = "CREATE TABLE IF NOT EXISTS table_name_group_member(id integer primary key autoincrement,group_id text, group_member_id text,remark_name text,group_nickname text,user_type INTEGER,realy_name text,member_avatar text,memoname text,memonamepy text,groupnickname text,groupnicknamepy text,contactname text,contactnamepy text,group_name text,group_avater text,is_authened INTEGER)";
        db.execSQL(createDbSql2); // 创建表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // 数据库更新时候使用
        // Any exception ends the branch at the failing statement and is thrown on, so the upgrade
        // is rolled back, the version stays old and the next open tries the upgrade again.
        try {
            LogUtil2.debug("dbHelper", "dbHelper onUpgrade"+"------------oldVersion:" + oldVersion + ":newVersion:" + newVersion);
            // Only the exact version pairs 1→3, 2→3 and 1→2 are handled; any other pair changes no
            // schema. The 1→3 branch gives the same schema as 1→2 followed by 2→3, so all three
            // branches must be kept in step when a column is added.
            if (oldVersion == 1 && newVersion == 3) {
                // `mygroup` gets `group_type` here because in this branch `createGroupMemberTable`
                // builds the member table fresh, with `is_authened` already among its columns.
                // That is why no separate ALTER for `is_authened` appears in this branch.
                db.execSQL("ALTER TABLE mygroup ADD COLUMN group_type INTEGER");
                createGroupMemberTable(db);

                db.execSQL("ALTER TABLE mygroup ADD COLUMN usercount INTEGER");
                db.execSQL("ALTER TABLE connect ADD COLUMN memoname varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN memonamepy varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN contactname varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN contactnamepy varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN phonehidden varchar(200)");
                createGroupMemberTable(db);
            } else if (oldVersion == 2 && newVersion == 3) {
                db.execSQL("ALTER TABLE mygroup ADD COLUMN group_type INTEGER");
                // ALTER TABLE ADD COLUMN fails if the column already exists. This step depends on
                // the version-2 member table having been created without `is_authened`. If it
                // fails, the exception is thrown on as the comment above describes.
                db.execSQL("ALTER TABLE table_name_group_member ADD COLUMN is_authened INTEGER");
            } else if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("ALTER TABLE mygroup ADD COLUMN usercount INTEGER");
                db.execSQL("ALTER TABLE connect ADD COLUMN memoname varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN memonamepy varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN contactname varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN contactnamepy varchar(200)");
                db.execSQL("ALTER TABLE connect ADD COLUMN phonehidden varchar(200)");
                createGroupMemberTable(db);
            }

        } catch (Exception e) {
            throw e;
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    // 插入群成员
    public static long insertGroupMember(GroupMemberVO1 memberVO) {
        // Starts at 0, so a caught exception before the insert returns 0. SQLiteDatabase.insert
        // returns -1 on a failed insert and otherwise the new row id.
        long row = 0L;
        SQLiteDatabase db = null;
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("group_id", memberVO.group_id);
            cv.put("group_avater", memberVO.group_avatar);
            cv.put("group_name", memberVO.group_name);
            cv.put("group_member_id", memberVO.member_id);
            cv.put("group_nickname", memberVO.group_nickname);
            cv.put("realy_name", memberVO.realy_name);
            cv.put("remark_name", memberVO.remark_name);
            cv.put("member_avatar", memberVO.member_avatar);
            cv.put("memoname", memberVO.memoName);
            cv.put("memonamepy", memberVO.memoNamePY);
            cv.put("groupnickname", memberVO.groupNickName);
            cv.put("groupnicknamepy", memberVO.groupNickNamePY);
            cv.put("contactname", memberVO.contactName);
            cv.put("contactnamepy", memberVO.contactNamePY);
            // The boolean is stored as the integers 1 or 0, and the query methods read it back as
            // true only when the value equals 1.
            cv.put("is_authened", memberVO.isAuthened ? 1 : 0);
            // A userType of -1 means the column is left out of the insert, so `user_type` stays
            // NULL in the new row.
            if (memberVO.userType != -1) {
                cv.put("user_type", memberVO.userType);
            }
            row = db.insert("table_name_group_member", null, cv);
            LogUtil2.debug(
                    "DBHelper",
                    "insertGroupMember row:" + row + ":memberVO.id:"
                            + memberVO.member_id + ":memberVO.group_id:"
                            + memberVO.group_id + ":memberVO.realy_name:"
                            + memberVO.realy_name);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            // closeDatabase runs only when openDatabase returned. If opening throws, no close is
            // called to match an open that never happened.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    // 更新群成员
    public static long updateGroupMember(GroupMemberVO1 memberVO) {
        // Holds the number of rows the update changed. 0 means no row matched the group id and
        // member id pair, or the update threw.
        long row = 0L;
        SQLiteDatabase db = null;
        // Both keys are needed to match one member in one group. Without group_id, a user who
        // belongs to several groups would be overwritten in all of them.
        String where = "group_id=? and group_member_id=?";
        String[] where_values = {memberVO.group_id, memberVO.member_id};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("group_id", memberVO.group_id);
            cv.put("group_member_id", memberVO.member_id);
            cv.put("group_nickname", memberVO.group_nickname);
            cv.put("realy_name", memberVO.realy_name);
            cv.put("remark_name", memberVO.remark_name);
            cv.put("member_avatar", memberVO.member_avatar);
            cv.put("group_avater", memberVO.group_avatar);
            cv.put("group_name", memberVO.group_name);
            cv.put("memoname", memberVO.memoName);
            cv.put("memonamepy", memberVO.memoNamePY);
            cv.put("groupnickname", memberVO.groupNickName);
            cv.put("groupnicknamepy", memberVO.groupNickNamePY);
            cv.put("contactname", memberVO.contactName);
            cv.put("contactnamepy", memberVO.contactNamePY);
            cv.put("is_authened", memberVO.isAuthened ? 1 : 0);
            // With -1 the stored `user_type` is left as it is, not cleared. For example, an
            // existing 2 stays 2, while any other value replaces it.
            if (memberVO.userType != -1) {
                cv.put("user_type", memberVO.userType);
            }
            row = db.update("table_name_group_member", cv, where, where_values);
            LogUtil2.debug(
                    "DBHelper",
                    "updateGroupMember row:" + row + ":memberVO.id:"
                            + memberVO.member_id + ":memberVO.group_id:"
                            + memberVO.group_id + ":memberVO.realy_name:"
                            + memberVO.realy_name);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    // 查询单个群成员
    public static GroupMemberVO1 queryGroupMember(String group_id, String member_id) {
        // The connection is opened outside the try block. The finally block then always calls
        // closeDatabase, whatever happens in the query.
        SQLiteDatabase dbDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        GroupMemberVO1 memberVO = null;
        try {
            cursor = dbDatabase.query("table_name_group_member", null,
                    "group_id=? AND group_member_id=?", new String[]{group_id,
                    member_id}, null, null, null);
            // If duplicate rows exist for the pair, the loop overwrites memberVO on each row, so
            // the last row returned wins. If no row matches, null is returned.
            while (cursor.moveToNext()) {
                memberVO = new GroupMemberVO1();
                memberVO.group_id = cursor.getString(cursor
                        .getColumnIndex("group_id"));
                memberVO.group_nickname = cursor.getString(cursor
                        .getColumnIndex("group_nickname"));
                memberVO.member_avatar = cursor.getString(cursor
                        .getColumnIndex("member_avatar"));
                memberVO.member_id = cursor.getString(cursor
                        .getColumnIndex("group_member_id"));
                memberVO.realy_name = cursor.getString(cursor
                        .getColumnIndex("realy_name"));
                memberVO.remark_name = cursor.getString(cursor
                        .getColumnIndex("remark_name"));
                memberVO.group_name = cursor.getString(cursor
                        .getColumnIndex("group_name"));
                memberVO.group_avatar = cursor.getString(cursor
                        .getColumnIndex("group_avater"));
                memberVO.memoName = cursor.getString(cursor
                        .getColumnIndex("memoname"));
                memberVO.memoNamePY = cursor.getString(cursor
                        .getColumnIndex("memonamepy"));
                memberVO.groupNickName = cursor.getString(cursor
                        .getColumnIndex("groupnickname"));
                memberVO.groupNickNamePY = cursor.getString(cursor
                        .getColumnIndex("groupnicknamepy"));
                memberVO.contactName = cursor.getString(cursor
                        .getColumnIndex("contactname"));
                memberVO.contactNamePY = cursor.getString(cursor
                        .getColumnIndex("contactnamepy"));
                // A NULL `user_type`, as left by an insert with userType -1, comes back from
                // Cursor.getInt as 0, not -1.
                memberVO.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                // A NULL or 0 `is_authened` both give false. Only a stored 1 gives true.
                memberVO.isAuthened = cursor.getInt(cursor.getColumnIndex("is_authened")) == 1;
            }
            if (memberVO != null) {
                LogUtil2.debug("DBHelper", "queryGroupMembeVO ::memberVO.id:"
                        + memberVO.member_id + ":memberVO.group_id:"
                        + memberVO.group_id + ":memberVO.realy_name:"
                        + memberVO.realy_name);
            } else {
                LogUtil2.debug("DBHelper", "queryGroupMembeVO memberVO == null:group_id:" + group_id + ":member_id:" + member_id);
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
        return memberVO;
    }

    // 查询群成员列表（不含指定用户）
    public static ArrayList<GroupMemberVO1> queryGroupMembers(String group_id, String mUserId) {
        // The finally block always calls closeDatabase, paired with this open made outside the try
        // block.
        SQLiteDatabase dbDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        // Stays null when no row matches, so callers get null, not an empty list. An exception
        // during the read also returns the rows read so far, or null.
        ArrayList<GroupMemberVO1> memberVOs = null;
        try {
            // The member whose id equals mUserId is left out. For example, in a group with members
            // a, b and c, passing b returns a and c.
            cursor = dbDatabase.query("table_name_group_member", null,
                    "group_id=? and group_member_id!=?", new String[]{group_id, mUserId}, null, null, null);
            while (cursor.moveToNext()) {
                if (memberVOs == null) {
                    memberVOs = new ArrayList<GroupMemberVO1>();
                }
                GroupMemberVO1 memberVO = new GroupMemberVO1();
                memberVO.group_id = cursor.getString(cursor
                        .getColumnIndex("group_id"));
                memberVO.group_nickname = cursor.getString(cursor
                        .getColumnIndex("group_nickname"));
                memberVO.member_avatar = cursor.getString(cursor
                        .getColumnIndex("member_avatar"));
                memberVO.member_id = cursor.getString(cursor
                        .getColumnIndex("group_member_id"));
                memberVO.realy_name = cursor.getString(cursor
                        .getColumnIndex("realy_name"));
                memberVO.remark_name = cursor.getString(cursor
                        .getColumnIndex("remark_name"));
                memberVO.group_name = cursor.getString(cursor
                        .getColumnIndex("group_name"));
                memberVO.group_avatar = cursor.getString(cursor
                        .getColumnIndex("group_avater"));
                memberVO.memoName = cursor.getString(cursor
                        .getColumnIndex("memoname"));
                memberVO.memoNamePY = cursor.getString(cursor
                        .getColumnIndex("memonamepy"));
                memberVO.groupNickName = cursor.getString(cursor
                        .getColumnIndex("groupnickname"));
                memberVO.groupNickNamePY = cursor.getString(cursor
                        .getColumnIndex("groupnicknamepy"));
                memberVO.contactName = cursor.getString(cursor
                        .getColumnIndex("contactname"));
                memberVO.contactNamePY = cursor.getString(cursor
                        .getColumnIndex("contactnamepy"));
                memberVO.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                memberVO.isAuthened = cursor.getInt(cursor.getColumnIndex("is_authened")) == 1;
                memberVOs.add(memberVO);
                LogUtil2.debug("DBHelper", "queryGroupMembeVOs ::memberVO.id:"
                        + memberVO.member_id + ":memberVO.group_id:"
                        + memberVO.group_id + ":memberVO.realy_name:"
                        + memberVO.realy_name);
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
        return memberVOs;
    }

    // 查询群成员的数量
    public static int countGroupMembers(String group_id) {
        int count = 0;
        SQLiteDatabase dbDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Counts by fetching every matching row and calling getCount. For a group with 40
            // members this reads 40 rows to return 40. Any exception leaves the count at 0.
            cursor = dbDatabase
                    .rawQuery(
                            "Select * from table_name_group_member where group_id = ?",
                            new String[]{group_id});
            count = cursor.getCount();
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
        return count;
    }

    // 删除群成员
    public static long deleteGroupMembers(String group_id) {
        // Returns the number of rows deleted: all rows of the group, across every member.
        long row = 0L;
        SQLiteDatabase db = null;
        String where = "group_id=?";
        String[] where_values = {group_id};
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Only rows in `table_name_group_member` are removed. The group's row in `mygroup` is
            // not touched.
            row = db.delete("table_name_group_member", where, where_values);
            LogUtil2.debug("DBHelper", "deleteGroupMember row:" + row
                    + ":group_id:" + group_id);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return row;
    }

    /**
     * 查询联系人列表
     */
    public static ArrayList<ConnectVO> queryConnects() {
        // Reads the whole `connect` table with no filter or order, so rows come back in whatever
        // order SQLite returns them.
        SQLiteDatabase dbDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<ConnectVO> data = null;
        ConnectVO connectVO = null;
        Cursor cursor = null;
        try {
            // The projection names each column read below. A column added by a later upgrade must
            // be added both here and in the getColumnIndex calls.
            cursor = dbDatabase.query("connect", new String[]{"userid",
                    "nickname", "headurl", "identity", "userType", "memoname", "memonamepy", "contactname", "contactnamepy", "phonehidden"}, null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                if (data == null) {
                    data = new ArrayList<ConnectVO>();
                }
                connectVO = new ConnectVO();
                // The stored user id goes into ConnectVO._id. The table's own integer `_id` key is
                // not read.
                connectVO._id = cursor.getString(cursor.getColumnIndex("userid"));
                connectVO.headIcon = cursor.getString(cursor
                        .getColumnIndex("headurl"));
                connectVO.nickName = cursor.getString(cursor
                        .getColumnIndex("nickname"));
                connectVO.identity = cursor.getString(cursor
                        .getColumnIndex("identity"));
                // A NULL `userType` in an older row reads as 0.
                connectVO.userType = cursor.getInt(cursor
                        .getColumnIndex("userType"));
                connectVO.memoName = cursor.getString(cursor
                        .getColumnIndex("memoname"));
                connectVO.memoNamePY = cursor.getString(cursor
                        .getColumnIndex("memonamepy"));
                connectVO.contactName = cursor.getString(cursor
                        .getColumnIndex("contactname"));
                connectVO.contactNamePY = cursor.getString(cursor
                        .getColumnIndex("contactnamepy"));
                connectVO.phoneHidden = cursor.getString(cursor
                        .getColumnIndex("phonehidden"));
                data.add(connectVO);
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
        return data;
    }

    /**
     * 查询我群列表
     */
    public static ArrayList<GroupVO> queryGroups() {
        // Returns null, not an empty list, when `mygroup` has no rows.
        SQLiteDatabase dbDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<GroupVO> data = null;
        GroupVO groupVO = null;
        Cursor cursor = null;
        try {
            // `group_type` is not in the projection, so GroupVO gets no value for it from this
            // query.
            cursor = dbDatabase.query("mygroup", new String[]{"groupid",
                    "groupimg", "groupname", "usercount"}, null, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                if (data == null) {
                    data = new ArrayList<GroupVO>();
                }
                groupVO = new GroupVO();
                groupVO.groupId = cursor.getString(cursor
                        .getColumnIndex("groupid"));
                groupVO.groupImg = cursor.getString(cursor
                        .getColumnIndex("groupimg"));
                groupVO.groupName = cursor.getString(cursor
                        .getColumnIndex("groupname"));
                // Rows from before the 1→2 upgrade have NULL `usercount`, and those rows read as
                // 0.
                groupVO.userCount = cursor.getInt(cursor
                        .getColumnIndex("usercount"));
                data.add(groupVO);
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
        return data;
    }

    /**
     * 更新群成员昵称
     */
    public static long updateGroupMemberNickName(String group_id, String contactId, String userGroupNickName) {
        long row = 0L;
        SQLiteDatabase db = null;
        String where = "group_id=? and group_member_id=?";
        String[] where_values = {group_id, contactId};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            // Only the `group_nickname` column changes. `groupnickname` and `groupnicknamepy` keep
            // their old values.
            cv.put("group_nickname", userGroupNickName);
            row = db.update("table_name_group_member", cv, where, where_values);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    /**
     * 更新群名称
     */
    public static long updateGroupName(String group_id, String groupName) {
        long row = 0L;
        SQLiteDatabase db = null;
        // Matches on group_id only, so every member row of the group gets the new name. For
        // example, a group with 12 stored members returns 12.
        String where = "group_id=?";
        String[] where_values = {group_id};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("group_name", groupName);
            // The name is written to the copy kept in each row of `table_name_group_member`. The
            // `groupname` column of `mygroup` is left as it is.
            row = db.update("table_name_group_member", cv, where, where_values);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    /**
     * 更新群名称和群头像
     */
    public static long updateGroupNameAndAvatar(String group_id, String groupAvatar, String groupName) {
        long row = 0L;
        SQLiteDatabase db = null;
        String where = "group_id=?";
        String[] where_values = {group_id};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            // Both columns are written in one update, so a member row never ends up with the new
            // name and the old avatar. A null argument stores NULL in that column.
            cv.put("group_name", groupName);
            cv.put("group_avater", groupAvatar);
            row = db.update("table_name_group_member", cv, where, where_values);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    /**
     * 删除群成员
     */
    public static long deleteGroupMember(String group_id, String contactId) {
        long row = 0L;
        SQLiteDatabase db = null;
        // Removes only the one member from the one group. The return value is 0 when that member
        // was not stored for the group.
        String where = "group_id=? and group_member_id=?";
        String[] where_values = {group_id, contactId};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            row = db.delete("table_name_group_member", where, where_values);
            LogUtil2.debug("DBHelper", "deleteGroupMember row:" + row + ":group_id:" + group_id);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }

    /**
     * 更新备注
     */
    public static long updateMemoName(String contactId, String memoName) {
        long row = 0L;
        SQLiteDatabase db = null;
        // Matches on member id alone, so the memo name is applied in every group the member
        // belongs to. A member stored in 3 groups returns 3.
        String where = "group_member_id=?";
        String[] where_values = {contactId};
        try {// 打开数据链接
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            // The same value goes into both `group_nickname` and `memoname`, so the shown nickname
            // follows the memo. `memonamepy` is not updated here.
            cv.put("group_nickname", memoName);
            cv.put("memoname", memoName);
            row = db.update("table_name_group_member", cv, where, where_values);
        } catch (SQLiteDiskIOException e) {
            LogUtil2.error("DBHelper", "insert:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil2.debug("DBHelper", "insert:" + e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();// 关闭数据链接
            }
        }
        return row;
    }


}
