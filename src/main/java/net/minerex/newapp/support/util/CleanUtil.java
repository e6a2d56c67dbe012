/*
 * Cancels an AsyncTask or MyAsyncTask unless it is null or finished. cancelTask returns false in
 * those cases, and otherwise returns the result of cancel(true).
 */
package net.minerex.newapp.support.util;

import android.os.AsyncTask;

public class CleanUtil {

	public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
		return (!isAsynctaskFinished(task)) ? task.cancel(true) : false;
	}

	public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
		return (task == null || AsyncTask.Status.FINISHED == task.getStatus());
	}

	public static boolean cancelTask(MyAsyncTask<?, ?, ?> task) {
		return (!isAsynctaskFinished(task)) ? task.cancel(true) : false;
	}

	public static boolean isAsynctaskFinished(MyAsyncTask<?, ?, ?> task) {
		return (task == null || MyAsyncTask.Status.FINISHED == task.getStatus());
	}
}
