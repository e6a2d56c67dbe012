/*
 * Performs the same object-to-row mapping as the plain activities DAO, but against
 * ActivitiesSquareContentProvider, with rows tagged by category and board_id so that rows from
 * different categories and boards sit in one table. bulkInsert stamps both tags onto every row it
 * writes. The two loaders each read back the rows for one category or one board_id. An empty list
 * with append 0 deletes only the rows that match both tags. getContentValues and fromCursor
 * convert single objects, and the append column is left out when append is -1.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.ActivitiesSquareContentProvider;
import net.minerex.newapp.data.pojo.Activities;

public class Activities_Square_Dao extends BaseDataHelper {

    public Activities_Square_Dao(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return ActivitiesSquareContentProvider.CONTENT_URI;
    }

    /**
     * Builds a row from the object's own fields; category and board_id are not set here, because
     * bulkInsert takes them as arguments.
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
        // -1 leaves the append key out of the row; any other value, 0 included, is stored.
        if(append!=-1) {
            cv.put("append", append);
        }
        return cv;
    }

    /**
     * Needs a cursor positioned on a row that has every listed column, because a missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException; the category and board_id
     * columns are not read back onto the object.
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
        activities.thread_id = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        activities.signer_count = cursor.getInt(cursor.getColumnIndexOrThrow("signer_num"));
        return activities;
    }

    /**
     * Inserts the whole list in one call to the inherited bulkInsert, writing the same category
     * and board_id onto each row, and returns that call's result; a null or empty list returns 0.
     */
    public int bulkInsert(List<Activities> activitiesList, String category, String board_id, int append) {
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
                cv.put("thread_id", activities.thread_id);
                // The two loaders and the scoped delete below filter on these two tags, so they
                // must match the values that are later queried.
                cv.put("category", category);
                cv.put("board_id", board_id);
                cv.put("signer_num", activities.signer_count);
                if(append!=-1) {
                    cv.put("append", append);
                }
                contentValues[index] = cv;
            }
            return bulkInsert(contentValues);
        }else if(append==0){
            delete("category=? and board_id=?", new String[]{category, board_id});
        }
        return 0;
    }

    /**
     * Filters by category alone, across all boards, and passes no sort order, so the provider
     * decides the row order.
     */
    public CursorLoader getCursorLoaderByCategory(String category){
        return new CursorLoader(getContext(), getContentUri(), null, "category=?", new String[]{category}, null);
    }

    /**
     * Filters by board_id alone, across all categories, again with no sort order.
     */
    public CursorLoader getCursorLoaderByBOARD(String board_id){
        return new CursorLoader(getContext(), getContentUri(), null, "board_id=?", new String[]{board_id}, null);
    }

    /**
     * A null selection clears every row of every category and board, unlike the scoped delete in
     * bulkInsert.
     */
    public void delete() {
        delete(null, null);
    }
}
