/*
 * Orders Index objects by update time, newest first.
 */
package net.minerex.newapp.data.pojo;

import java.util.Comparator;

public class sortClass implements Comparator{
	
    @Override
    public int compare(Object arg0, Object arg1) {

        //按更新时间降序排序，最新的在前
    	Index obj0 = (Index) arg0;
    	// The raw Comparator accepts any Object, and anything that is not an Index throws
    	// ClassCastException here.
    	Index obj1 = (Index) arg1;
        int flag = obj1.getUpdatetime().compareTo(obj0.getUpdatetime());
        return flag;
    }

}
