/*
 * Counts down a days/hours/minutes/seconds value once per second and shows only the largest
 * nonzero unit as colored HTML text. setTimes loads the four fields, and beginRun sets the run
 * flag and ticks at once. Each run() call subtracts one second, redraws the text and posts itself
 * again after 1000 ms. stopRun only clears the flag; the next queued tick sees this and removes
 * its callbacks, which ends the loop.
 */
package net.minerex.newapp.support.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {

    private long mday;
    private long mhour;
    private long mmin;
    private long msecond;
    private boolean run = false;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects at least four entries, in the order days, hours, minutes, seconds; a shorter array
     * throws.
     */
    public void setTimes(long[] times) {
        this.mday = times[0];
        this.mhour = times[1];
        this.mmin = times[2];
        this.msecond = times[3];
    }

    /**
     * Borrows down through the units; for example 0d 1h 0m 0s becomes 0d 0h 59m 59s.
     */
    private void ComputeTime() {
        msecond--;
        if (msecond < 0) {
            mmin--;
            msecond = 59;
            if (mmin < 0) {
                mmin = 59;
                mhour--;

                if (mhour < 0) {
                    mhour = 23;
                    mday--;
                }
            }
        }
    }

    public boolean isRun() {
        return run;
    }

    public void beginRun() {
        run = true;
        // Drops any pending tick first, so repeated calls never leave two tick chains running.
        removeCallbacks(this);
        this.run();
    }

    public void stopRun() {
        run = false;
    }

    @Override
    public void run() {
        if (isRun() && mday == 0 && mhour == 0 && mmin == 0 && msecond == 0) {
            stopRun();
        }
        if (run) {
            ComputeTime();

            if (mday > 0) {
                this.setText(Html.fromHtml("<font color=\"#92979a\">还有</font>" +
                        "<font color=\"#FFFFFF\">" + mday + "</font>" +
                        "<font color=\"#92979a\">天开始</font>"));
            } else if (mhour > 0) {
                this.setText(Html.fromHtml("<font color=\"#92979a\">还有</font>" +
                        "<font color=\"#FFFFFF\">" + mhour + "</font>" +
                        "<font color=\"#92979a\">小时开始</font>"));
            } else {
                this.setText(Html.fromHtml("<font color=\"#92979a\">还有</font>" +
                        "<font color=\"#FFFFFF\">" + mmin + "</font>" +
                        "<font color=\"#92979a\">分钟开始</font>"));
            }

            postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
        }
    }

}
