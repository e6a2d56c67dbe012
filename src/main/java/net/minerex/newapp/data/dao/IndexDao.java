/*
 * Maps Index objects to and from rows of the provider at IndexContentProvider.CONTENT_URI, using
 * the getters and setters of Index rather than public fields. A list is written in one inherited
 * bulk insert, and a single row goes through getContentValues. getCursorLoader reads rows back
 * ordered by createtime descending, for fromCursor to convert. When append is -1 the append column
 * is omitted, and an empty list with append 0 empties the table.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.IndexContentProvider;
import net.minerex.newapp.data.pojo.Index;

public class IndexDao extends BaseDataHelper {

    public IndexDao(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return IndexContentProvider.CONTENT_URI;
    }

    /**
     * Column names here, in fromCursor and in bulkInsert are repeated literals, so renaming a
     * column must touch all three; summy is stored under exactly that spelling.
     */
    public ContentValues getContentValues(Index index, int append) {
        ContentValues cv = new ContentValues();
        cv.put("title", index.getTitle());
        cv.put("summy", index.getSummy());
        cv.put("pic_url", index.getPic_url());
        cv.put("event_url", index.getEvent_url());
        cv.put("link_url", index.getLink_url());
        cv.put("type", index.getType());
        cv.put("operatorid", index.getOperatorid());
        cv.put("starttime", index.getStarttime());
        cv.put("endtime", index.getEndtime());
        cv.put("createtime", index.getCreatetime());
        cv.put("updatetime", index.getUpdatetime());
        // -1 omits the append key; every other value is written as given.
        if(append!=-1) {
            cv.put("append", append);
        }
        return cv;
    }

    /**
     * The cursor must sit on a row holding every column named here; type is read as an int and the
     * time columns as strings, and a missing column throws IllegalArgumentException.
     */
    public Index fromCursor(Cursor cursor) {
        Index index = new Index();
        index.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        index.setSummy(cursor.getString(cursor.getColumnIndexOrThrow("summy")));
        index.setPic_url(cursor.getString(cursor.getColumnIndexOrThrow("pic_url")));
        index.setEvent_url(cursor.getString(cursor.getColumnIndexOrThrow("event_url")));
        index.setLink_url(cursor.getString(cursor.getColumnIndexOrThrow("link_url")));
        index.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        index.setOperatorid(cursor.getString(cursor.getColumnIndexOrThrow("operatorid")));
        index.setStarttime(cursor.getString(cursor.getColumnIndexOrThrow("starttime")));
        index.setEndtime(cursor.getString(cursor.getColumnIndexOrThrow("endtime")));
        index.setCreatetime(cursor.getString(cursor.getColumnIndexOrThrow("createtime")));
        index.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("updatetime")));
        return index;
    }

    /**
     * Returns the inherited bulkInsert result for a non-empty list, and 0 otherwise; the loop's
     * index is the position and Index is the item, so the two names differ only by case.
     */
    public int bulkInsert(List<Index> IndexList, int append) {
        if(IndexList!=null&&IndexList.size()!=0) {
            ContentValues[] contentValues = new ContentValues[IndexList.size()];
            ContentValues cv;
            for (int index = 0; index < IndexList.size(); index++) {
                Index Index = IndexList.get(index);
                cv = new ContentValues();
                cv.put("title", Index.getTitle());
                cv.put("summy", Index.getSummy());
                cv.put("pic_url", Index.getPic_url());
                cv.put("event_url", Index.getEvent_url());
                cv.put("link_url", Index.getLink_url());
                cv.put("type", Index.getType());
                cv.put("operatorid", Index.getOperatorid());
                cv.put("starttime", Index.getStarttime());
                cv.put("endtime", Index.getEndtime());
                cv.put("createtime", Index.getCreatetime());
                cv.put("updatetime", Index.getUpdatetime());
                if(append!=-1) {
                    cv.put("append", append);
                }
                contentValues[index] = cv;
            }
            return bulkInsert(contentValues);
        }else if(append==0) {
            delete();
        }
        return 0;
    }

    public CursorLoader getCursorLoader(){
        // A null projection returns all columns, and createtime DESC puts the largest createtime
        // value first.
        return new CursorLoader(getContext(), getContentUri(), null, null, null, "createtime DESC");
    }

    /**
     * A null selection and null arguments match every row by ContentProvider convention.
     */
    public void delete() {
        delete(null, null);
    }


}
