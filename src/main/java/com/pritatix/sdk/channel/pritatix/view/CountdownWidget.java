/*
 * A TextView that counts down once per second from a given number on a background Timer, then
 * turns gray, shows the timeout text and calls a callback. TimerTask runs off the UI thread, so
 * every text update goes through setText(Activity,String), which stores the text in mText and
 * posts mRunnable to the activity's UI thread. The timer is stopped when the view detaches or
 * destroyTimer is called.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownWidget extends TextView {
	private long mCount;
    private Timer mTimer;
    
    private String mText;
    /**
     * A single runnable is reused for each post and reads mText when it runs, so if two updates
     * are posted before either runs, both show the latest text.
     */
    private Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			if (mText!=null) {
				CountdownWidget.this.setText(mText);
			}
		}
	};

	public CountdownWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A private overload distinct from TextView.setText; the Activity passed in must be the one
	 * whose UI thread owns this view.
	 */
	private void setText(Activity activity,String text) {
		mText=text;
		activity.runOnUiThread(mRunnable);
	}

    //启动倒计时
    public void startCountdown(final Activity activity,long count, final Callable callable) {
    	mCount=count;
    	// Resets the color on each start, since the timeout path turns it gray.
    	setTextColor(Color.parseColor("#478ce0"));
    	setText(activity, String.valueOf(mCount));
    	
        mTimer = new Timer();
        // The first tick runs after one second, so count 3 shows 3, 2 after one second, 1 after
        // two, and times out after three.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	mCount--;
            	if (mCount>0) {
            		setText(activity,String.valueOf(mCount));
            	}else {
            		// Reached when the count drops to zero or below, e.g. a count of 1 times out
            		// on the first tick. Setting mTimer to null makes destroyTimer and
            		// onDetachedFromWindow skip the cancelled timer.
            		mTimer.cancel();
            		mTimer=null;

                    // Without a callable the timer simply stops; the last number shown (e.g. "1")
                    // stays and the text never turns gray.
                    if (callable!=null) {
                    	activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	CountdownWidget.this.setTextColor(Color.GRAY);
                        		setText(activity,ResUtil.getString(activity, "lt_timeout_text"));
                                callable.call(null);
                            }
                        });
					}
				}
            }
        }, 1000, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        //清除
    	if (mTimer !=null) {
    		// Only cancels and leaves mTimer set, whereas destroyTimer also purges the timer and
    		// clears the field.
    		mTimer.cancel();
		}
        super.onDetachedFromWindow();
    }

    public void destroyTimer() {
    	if (mTimer !=null) {
    		mTimer.cancel();
    		mTimer.purge();
    		mTimer=null;
		}
    }
}
