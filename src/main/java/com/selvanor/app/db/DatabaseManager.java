/*
 * Process-wide access to the stored user: a lazily built singleton holds one DatabaseHelper from
 * OpenHelperManager and offers save, load and clear for UserResponse rows. Each method catches and
 * logs its database errors instead of throwing them, and a failed load returns null.
 */
package com.selvanor.app.db;

import android.content.Context;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    private static final Object lock = new Object();
    private static volatile DatabaseManager sInstance;
    private DatabaseHelper mDatabaseHelper;

    public static DatabaseManager getInstance() {
        // Double-checked locking: the volatile read outside the lock keeps later calls
        // unsynchronized, and the second check inside stops two threads from building two
        // instances.
        DatabaseManager localInstance = sInstance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new DatabaseManager(FamousApp.getInstance());
                }
            }
        }
        return localInstance;
    }

    private DatabaseManager(Context context) {
        // Uses the application instance, so the helper is not tied to any activity's lifetime.
        mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public void saveUser(UserResponse user){
        try {
            Dao<UserResponse, Integer> userDao = mDatabaseHelper.getUserDao();
            // Inserts when no row has this user's id, otherwise updates that row.
            userDao.createOrUpdate(user);
        } catch (Exception e){
            Log.e(TAG, "Failure saving user: " + e.getMessage());
        }
    }

    public UserResponse getUser(){
        UserResponse response = null;

        try {
            Dao<UserResponse, Integer> userDao = mDatabaseHelper.getUserDao();
            QueryBuilder<UserResponse, Integer> qb = userDao.queryBuilder();
            // First row returned by the query, or null when the table is empty.
            response = qb.queryForFirst();
        } catch (Exception e){
            Log.e(TAG, "Failure getting user: " + e.getMessage());
        }
        return response;
    }

    public void clearTables() {
        if (mDatabaseHelper != null) {
            try {
                mDatabaseHelper.clearTables();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
