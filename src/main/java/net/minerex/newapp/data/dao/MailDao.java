package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.minerex.newapp.data.database.DbHelper;

/**
 * 站内信DAO over DbHelper's mail table. A sent mail is kept as an outbox row: user_name is the
 * receiver and mail_title the text.
 */
public class MailDao {

	/** mail_type of a sent mail; received mails are 0. */
	public static final int MAIL_TYPE_OUTBOX = 1;

	private final DbHelper dbHelper;

	public MailDao(Context context) {
		dbHelper = DbHelper.getinstance(context);
	}

	/**
	 * Records a mail just sent by the account. It is stored as already read (mail_old 1) and dated
	 * now. Returns the new row id, or -1 on failure.
	 */
	public long insertOutbox(long accountId, String receiver, String content) {
		ContentValues cv = new ContentValues();
		cv.put("account_id", accountId);
		cv.put("mail_type", MAIL_TYPE_OUTBOX);
		cv.put("mail_old", 1);
		cv.put("user_name", receiver);
		cv.put("mail_title", content);
		cv.put("mail_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		return dbHelper.getWritableDatabase().insert("mail", null, cv);
	}

	public int deleteByAccount(long accountId) {
		return dbHelper.getWritableDatabase().delete("mail", "account_id=?",
				new String[] { String.valueOf(accountId) });
	}
}
