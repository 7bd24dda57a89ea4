/*
 * Keeps video favourite counts in one SQLite table whose rows are identified by the text triple
 * bid, channelID and TS. updateData upserts: it counts matching rows, then either updates them or
 * calls insertData. selectCountByBidAndChannelIDAndTS derives the next count for a triple, and
 * selectVideoFavData reads every row into VideoFavInfoTemp objects. Callers share one instance
 * from getDatabaseHelper, and every query opens the database through getWritableDatabase.
 */
package com.alvetro.niuwa.module.videofav;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFavDataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = VideoFavDataBaseHelper.class.getSimpleName();
	// 数据库名称
	private static final String DATA_BASE_NAME = "videfav.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 3;
	// 表名
	private static final String VIDEO_FAV_TABLE = "videofav";
	private SQLiteDatabase mDataBase;

	private static VideoFavDataBaseHelper mInstance;
	private File mFile;

	/**
	 * No key or unique constraint exists, so keeping one row per triple relies on updateData
	 * checking before it inserts.
	 */
	private static final String CREATE_VIDEO_FAV_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_FAV_TABLE
			+ " ( bid TEXT NOT NULL , channelID TEXT , count TEXT,TS TEXT"
			+ ");";

	private VideoFavDataBaseHelper(Context context) {
		super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
		mFile = context.getDatabasePath(DATA_BASE_NAME);
	}

	public synchronized static VideoFavDataBaseHelper getDatabaseHelper(
			Context context) {
		if (mInstance == null) {
			// The application context keeps the singleton from holding on to an activity.
			mInstance = new VideoFavDataBaseHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_VIDEO_FAV_TABLE);
		JlglLog.logInfo(TAG,"create sql-->"+CREATE_VIDEO_FAV_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Dropping and recreating the table discards every row; the caller passes in the open
	 * database.
	 */
	public void resetDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + VIDEO_FAV_TABLE);
		onCreate(db);
	}

	/**
	 * Removes all rows but keeps the table, unlike resetDatabase.
	 */
	public void clearData(){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DELETE FROM "+VIDEO_FAV_TABLE;
		db.execSQL(sql);
	}

	/**
	 * 按 bid、channelID 和 TS 更新记录，不存在时插入一条新记录
	 */
	public void updateData(String bid,String channelID,String count,String TS) {
		Cursor cursor = null;
		try {
			String selectSql = "SELECT COUNT(*) FROM videofav WHERE bid = ? AND channelID = ? AND TS = ?";
			JlglLog.logInfo(TAG,"select sql-->"+selectSql);
			// String.valueOf turns a null argument into the text null, so a null bid is matched or
			// stored as that string.
			cursor = getWritableDatabase().rawQuery(selectSql,new String[]{String.valueOf(bid),String.valueOf(channelID),String.valueOf(TS)});
			if(cursor == null){
				return ;
			}
			int count_ = 0;
			if(cursor.moveToNext()){
				count_ = cursor.getInt(0);
			}
			// COUNT(*) always yields one row; zero means the triple is new and falls through to
			// insertData.
			if(count_ > 0){
				// channelID and TS are rewritten with the same values they were matched on, so
				// only count changes, on every matching row.
				String updateSql = "update videofav set channelID = ?,count = ?,TS = ? where bid=? AND channelID = ? AND TS = ?";
				JlglLog.logInfo(TAG,"updateSql-->"+updateSql);
				getWritableDatabase().execSQL(updateSql,new Object[]{String.valueOf(channelID),String.valueOf(count),String.valueOf(TS),String.valueOf(bid),String.valueOf(channelID),String.valueOf(TS)});
			}else {
				insertData(bid,channelID,count,TS);
			}
		}catch (Exception e){
			// Failures are logged and swallowed; the finally block still closes the cursor.
			JlglLog.logInfo(TAG,e.toString());
		}finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns the count to store next for a triple: 1 when no row matches, the stored value plus
	 * one when it is positive (stored 4 gives 5), and 0 when it reads as zero or below or the
	 * query throws.
	 */
	public int selectCountByBidAndChannelIDAndTS(String bid,String channelID,String TS){
		Cursor dateCursor = null;
		try{
			String dateSql = "select count from " + VIDEO_FAV_TABLE + " where bid = ? and channelID=? AND TS = ?";
			JlglLog.logInfo(TAG, "select count sql-->" + dateSql);

			dateCursor = getWritableDatabase().rawQuery(dateSql,new String[]{String.valueOf(bid),String.valueOf(channelID),String.valueOf(TS)});
			if(dateCursor == null){
				return 1;
			}else if(dateCursor.getCount() == 0){
				return 1;
			}else {
				// Only the first matching row is read if several exist.
				int count = dateCursor.moveToNext()?dateCursor.getInt(0):0;
				if(count > 0){
					return count + 1;
				}else {
					return 0;
				}
			}
		}catch (Exception e){
			return 0;
		}finally {
			if(dateCursor != null){
				dateCursor.close();
			}
		}
	}

	public List<VideoFavInfoTemp> selectVideoFavData(){
		Cursor cursor = null;
		try{
			String querySql = "SELECT bid,channelID,count,TS FROM "+ VIDEO_FAV_TABLE;
			JlglLog.logInfo(TAG,"query sql-->"+querySql);
			cursor = getWritableDatabase().rawQuery(querySql,null);
			if(cursor == null){
				return null;
			}else {
				List<VideoFavInfoTemp> list = new ArrayList<>();
				while(cursor.moveToNext()){
					String bid = cursor.getString(cursor.getColumnIndex("bid"));
					String channelID = cursor.getString(cursor.getColumnIndex("channelID"));
					String count = cursor.getString(cursor.getColumnIndex("count"));
					String ts = cursor.getString(cursor.getColumnIndex("TS"));
					VideoFavInfoTemp temp = new VideoFavInfoTemp();
					temp.bid = bid;
					temp.cid = channelID;
					// A count that is not a whole number, such as the text null, throws here, so
					// the method returns null instead of a partial list.
					temp.cnt = Integer.parseInt(count);
					temp.ts = ts;
					list.add(temp);
				}
				return list;
			}
		}catch (Exception e){
			JlglLog.logInfo(TAG,e.toString());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	private void insertData(String bid,String channelID,String count,String TS) {
		String insertSql = "insert into videofav(bid,channelID,count,TS) values (?,?,?,?)";
		JlglLog.logInfo(TAG,"insrtSql-->"+insertSql);
		getWritableDatabase().execSQL(insertSql,new Object[]{String.valueOf(bid),String.valueOf(channelID),String.valueOf(count),String.valueOf(TS)});
	}
}
