/*
 * Opens a per-user SQLite database through a lazily created singleton and builds its two tables
 * when the file is first created.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravo.enjoystudy.base.MyApplication;

/**
 * db helper
 * 
 */
public class DemoDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static DemoDbHelper instance;
    
  

    private DemoDbHelper(Context context) {
        super(context, getDbName(), null, DATABASE_VERSION);
    }

    public static DemoDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton holds no Activity.
            instance = new DemoDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * The name is read only once, when the singleton is built. For username user42 the file is
     * user42_demo.db, and a later username change does not switch the instance to another file.
     */
    private static String getDbName(){
        return MyApplication.getInstance().getUsername() + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       
        //create  table
        db.execSQL("CREATE TABLE uers ("
                + "nick TEXT, "
                + "username TEXT PRIMARY KEY);");
        
        db.execSQL("CREATE TABLE new_friends_msgs ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT, "
                + "head TEXT, "
                + "groupid TEXT, "
                + "groupname TEXT, "
                + "reason TEXT, "
                + "status INTEGER, "
                + "isInviteFromMe INTEGER, "
                + "time TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
}
