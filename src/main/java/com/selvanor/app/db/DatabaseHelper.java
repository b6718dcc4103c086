/*
 * OrmLite open helper for the app's SQLite file. It creates the user table on first open, hands
 * out a cached DAO for UserResponse rows and can empty that table. Table setup is read from the
 * ormlite_config raw resource.
 */
package com.selvanor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvanor.app.R;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    private static final int DATABASE_VERSION = 1;
    private Dao<UserResponse, Integer> mUserDao = null;

    /**
     * Create a helper for the database specifying its file name
     */
    public DatabaseHelper(Context context) {
        super(context, FamousDBContract.DB_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.d(TAG, "onCreate: " + database);
            // A failure here is only logged, so the database can open without the table, and later
            // DAO calls then fail.
            TableUtils.createTable(connectionSource, UserResponse.class);
        } catch (SQLException e) {
            Log.e(TAG, "failure creating DB: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade : from " + oldVersion + " to " + newVersion);
    }

    public Dao<UserResponse, Integer> getUserDao() throws SQLException {
        // Created on first use and reused until close clears it.
        if (mUserDao == null) {
            mUserDao = getDao(UserResponse.class);
        }

        return mUserDao;
    }

    @Override
    public void close() {
        super.close();

        // Dropping the cached DAO makes the next getUserDao fetch a new one for the reopened
        // connection.
        mUserDao = null;
    }

    public void clearTables() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), UserResponse.class);
    }
}
