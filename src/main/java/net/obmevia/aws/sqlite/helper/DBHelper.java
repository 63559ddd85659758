/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * tables from the schema constants, seeds one oobe_flag row and one localsetting row, and sets
 * first-use flags on AWSMemo. onUpgrade runs version steps in order, so a database stored at any
 * older version reaches version 6. The static dbLock and databaseOpen pair lets adapters such as
 * DownloadQueueAdapter have only one of them open at a time. An adapter sets the flag under the
 * lock before calling openWritableDatabase, and clears it with a notify on close.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brireria.memo.AWSMemo;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String TAG = "DBHelper";

	private static final String DATABASE_NAME = "awsmemodb";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
	 * each new step needs its own oldVersion < N block there.
	 */
	private static final int DATABASE_VERSION = 6;

	private static final String ACCINFO_CREATE = "create table IF NOT EXISTS accinfo (id text, pwd text, sgw text, encryptPwd text); ";
	private static final String MAC_CREATE = "create table IF NOT EXISTS mac (macaddr text); ";
	/**
	 * status defaults to -1; DownloadQueueAdapter treats -1 as not started, 0 as complete and
	 * positive values as errors.
	 */
	private static final String Dl_Queue = "create table IF NOT EXISTS download_queue (_id integer primary key autoincrement, userid text, areaid integer DEFAULT 0, fileid integer, savepath text, filename text, size integer DEFAULT -1, fileuploadtime integer, status int DEFAULT -1, autorename integer DEFAULT 1, notifyopenfile integer DEFAULT 1); ";
	private static final String UQ_CREATE = "create table IF NOT EXISTS uploadqueue (_id integer primary key autoincrement, userid text, path text, uploadfilename text, size integer, uptype integer, uploadfolder integer, status integer default -1, attr text, uploadfileid integer default -999, delafterupload integer default 0); ";
	/**
	 * Without IF NOT EXISTS this throws if the index already exists, so it is only run from
	 * onCreate.
	 */
	private static final String UQ_IDX = "create index upload_queue_path_idx on uploadqueue(uploadfolder ASC);";
	private static final String CACHE_Queue = "create table IF NOT EXISTS cache_queue (fileid integer primary key, size integer DEFAULT -1, lastmodifytime integer); ";
	private static final String OOBE_FLAG = "create table IF NOT EXISTS oobe_flag (isfirsttouse integer DEFAULT 0);";
	/**
	 * onCreate seeds exactly one row with isfirsttouse = 1.
	 */
	private static final String OOBE_INIT = "insert into oobe_flag (isfirsttouse) values (1);";
	private static final String ACCSETTING_CREATE = "create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, memofolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text); ";
	private static final String LOCALSETTING_CREATE = "create table IF NOT EXISTS localsetting (showmybackup integer default 0, showmycollection default 0, userdefineservicegateway text); ";
    private static final String AREATOKEN_CREATE = "create table IF NOT EXISTS areatoken (areaid integer primary key, token text, servicegateway text, inforelay text, mediarelay text, searchserver text, webrelay text); ";
	private static final String MEMOINDEX_CREATE = "create table IF NOT EXISTS memoindex (id text primary key, today integer default -1, yesterday integer default -1, week integer default -1, month integer default -1, month_ago integer default -1); ";
	/**
	 * Monitor shared by every helper instance; it guards databaseOpen and is what adapters wait on
	 * in open().
	 */
	public static Object dbLock = new Object();
	/**
	 * True while some adapter holds the database open; the shown adapter reads and writes it only
	 * inside synchronized(dbLock).
	 */
	public static boolean databaseOpen = false;

	/**
	 * getWritableDatabase for an adapter's open(), which holds dbLock and has set databaseOpen. If
	 * the database can't be opened, the flag is cleared and the next waiter woken before the
	 * exception goes on, so later opens of any adapter don't wait forever.
	 */
	public SQLiteDatabase openWritableDatabase() {
		try {
			return getWritableDatabase();
		} catch (RuntimeException e) {
			databaseOpen = false;
			dbLock.notify();
			throw e;
		}
	}

    /**constructor of DBHelper*/
	public DBHelper(Context context)
	{
		// Nothing is opened here; SQLiteOpenHelper opens the file on the first
		// getWritableDatabase, which is when onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database file is new, so these flags mark a fresh install.
		AWSMemo.isFirstTimeToUse = true;
		AWSMemo.isFirstTimeToAp = true;
		db.execSQL(ACCINFO_CREATE);
		db.execSQL(MAC_CREATE);
		db.execSQL(Dl_Queue);
		db.execSQL(UQ_CREATE);
		// Must follow UQ_CREATE because the index refers to uploadqueue.
		db.execSQL(UQ_IDX);
		db.execSQL(CACHE_Queue);
		db.execSQL(OOBE_FLAG);
		// Must follow OOBE_FLAG so the table exists for the seed row.
		db.execSQL(OOBE_INIT);
		db.execSQL(ACCSETTING_CREATE);
		db.execSQL(LOCALSETTING_CREATE);
		// localsetting holds a single row, inserted here with both show flags off.
		db.execSQL("insert into localsetting (showmybackup, showmycollection) values (0,0);");
        db.execSQL(AREATOKEN_CREATE);
		db.execSQL(MEMOINDEX_CREATE);
		// Overrides the earlier assignment: for a private cloud the access-point first-use flag is
		// cleared again.
		if(!AWSMemo.isPrivateCloud)
			AWSMemo.isFirstTimeToAp = true;
		else
			AWSMemo.isFirstTimeToAp = false;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Blocks are independent ifs, so a jump from 1 to 6 runs all five in order; each statement
		// swallows its exception so one failing step does not stop the rest. The oldVersion == 1
		// rebuild of accsetting is repeated by the oldVersion < 5 block.
		if(oldVersion == 1)
		{
			try{
				db.execSQL("DROP TABLE IF EXISTS accsetting");
				db.execSQL("create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, memofolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text); ");
			}catch(Exception e){}
		}
		if(oldVersion < 3)
		{
			try
			{
				// ADD fails if the column already exists; ignoring the error lets the upgrade
				// continue.
				db.execSQL("ALTER TABLE localsetting ADD userdefineservicegateway text");
			}catch(Exception e){}
			try
			{
				db.execSQL("ALTER TABLE accsetting ADD navigate text");
			}catch(Exception e){}
		}
		if(oldVersion < 4)
		{
			try{
				db.execSQL(MEMOINDEX_CREATE);
			}catch(Exception e){}
		}
		if(oldVersion < 5)
		{
			try
			{
				// Drops and recreates accsetting, accinfo and areatoken, discarding their rows;
				// the cached AWSMemo.accSetting is nulled so stale settings aren't used against
				// the empty table.
				db.execSQL("DROP TABLE IF EXISTS accsetting");
				db.execSQL("create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, memofolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text); ");
			}
			catch(Exception e){}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS accinfo");
				db.execSQL("create table IF NOT EXISTS accinfo (id text, pwd text, sgw text, encryptPwd text); ");
			}
			catch(Exception e){}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS areatoken");
				db.execSQL("create table IF NOT EXISTS areatoken (areaid integer primary key, token text, servicegateway text, inforelay text, mediarelay text, searchserver text, webrelay text); ");
			}
			catch(Exception e){}
			AWSMemo.accSetting = null;
		}
		if(oldVersion < 6)
		{
			try
			{
				// Empties account info and settings but keeps both tables and their schema.
				db.delete("accinfo", null, null);
				db.delete("accsetting", null, null);
			}
			catch(Exception e){}
		}
	}
}
