/*
 * Maps Activities objects to and from rows of the provider at
 * ActivitiesContentProvider.CONTENT_URI, which getContentUri hands to the inherited insert, delete
 * and loader helpers. Writes go through getContentValues for one object or bulkInsert for a list.
 * Reads come back through fromCursor, usually on cursors from the loader that getCursorLoader
 * builds. An append argument of -1 leaves the append column out of each row, and an empty list
 * with append 0 clears the whole table.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.ActivitiesContentProvider;
import net.minerex.newapp.data.pojo.Activities;

/**
 * Column names are string literals repeated in getContentValues, fromCursor and bulkInsert, so
 * renaming a column means changing it in all three places.
 */
public class ActivitiesDao extends BaseDataHelper {

    public ActivitiesDao(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return ActivitiesContentProvider.CONTENT_URI;
    }

    /**
     * Builds one row from the object's public fields; the signer_count field is stored under the
     * column name signer_num, which is the name fromCursor reads back.
     */
    public ContentValues getContentValues(Activities activities, int append) {
        ContentValues cv = new ContentValues();
        cv.put("title", activities.title);
        cv.put("started_at", activities.started_at);
        cv.put("finished_at", activities.finished_at);
        cv.put("fee", activities.fee);
        cv.put("location", activities.location);
        cv.put("is_pending", activities.is_pending);
        cv.put("is_ongoing", activities.is_ongoing);
        cv.put("is_finished", activities.is_finished);
        cv.put("screen_name", activities.screen_name);
        cv.put("category_name", activities.category_name);
        cv.put("signer_num", activities.signer_count);
        cv.put("thread_id", activities.thread_id);
        // -1 means no append value, so the key is left out of the row entirely; any other number,
        // 0 included, is stored as given.
        if(append!=-1) {
            cv.put("append", append);
        }
        return cv;
    }

    /**
     * Reads whatever row the cursor currently points at, so the caller must first move it onto a
     * valid row; getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
     * missing, so a projection must include all of them.
     */
    public Activities fromCursor(Cursor cursor) {
        Activities activities = new Activities();
        activities.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        activities.started_at = cursor.getString(cursor.getColumnIndexOrThrow("started_at"));
        activities.finished_at = cursor.getString(cursor.getColumnIndexOrThrow("finished_at"));
        activities.fee = cursor.getInt(cursor.getColumnIndexOrThrow("fee"));
        activities.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        activities.is_pending = cursor.getInt(cursor.getColumnIndexOrThrow("is_pending"));
        activities.is_ongoing = cursor.getInt(cursor.getColumnIndexOrThrow("is_ongoing"));
        activities.is_finished = cursor.getInt(cursor.getColumnIndexOrThrow("is_finished"));
        activities.screen_name = cursor.getString(cursor.getColumnIndexOrThrow("screen_name"));
        activities.category_name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
        activities.cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
        activities.link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        activities.signer_count = cursor.getInt(cursor.getColumnIndexOrThrow("signer_num"));
        activities.thread_id = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        return activities;
    }

    /**
     * Writes every list item as one row in a single call to the inherited bulkInsert and returns
     * that call's result; a null or empty list inserts nothing and returns 0.
     */
    public int bulkInsert(List<Activities> activitiesList, int append) {
        if(activitiesList!=null&&activitiesList.size()!=0) {
            ContentValues[] contentValues = new ContentValues[activitiesList.size()];
            ContentValues cv;
            for (int index = 0; index < activitiesList.size(); index++) {
                Activities activities = activitiesList.get(index);
                cv = new ContentValues();
                cv.put("title", activities.title);
                cv.put("started_at", activities.started_at);
                cv.put("finished_at", activities.finished_at);
                cv.put("fee", activities.fee);
                cv.put("location", activities.location);
                cv.put("is_pending", activities.is_pending);
                cv.put("is_ongoing", activities.is_ongoing);
                cv.put("is_finished", activities.is_finished);
                cv.put("screen_name", activities.screen_name);
                cv.put("category_name", activities.category_name);
                cv.put("cover", activities.cover);
                cv.put("link", activities.link);
                cv.put("signer_num", activities.signer_count);
                cv.put("thread_id", activities.thread_id);
                // The same -1 rule as in getContentValues: that value omits the key, and every
                // other value is written onto each row.
                if(append!=-1) {
                    cv.put("append", append);
                }
                contentValues[index] = cv;
            }
            return bulkInsert(contentValues);
        }else if(append!=0){
            return 0;
        }else{
            delete();
            return 0;
        }
    }

    public CursorLoader getCursorLoader(){
        // A null projection loads every column, and rows come back ordered by _id ascending.
        return new CursorLoader(getContext(), getContentUri(), null, null, null, "_id ASC");
    }

    /**
     * Passes a null selection and null arguments, which match every row by ContentProvider
     * convention, so this empties the table.
     */
    public void delete() {
        delete(null, null);
    }


}
