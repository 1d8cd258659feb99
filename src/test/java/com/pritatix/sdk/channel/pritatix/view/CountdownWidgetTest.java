/*
 * Runs a real three-second countdown on a CountdownWidget over the game activity. Every 50 ms the
 * test idles the main looper so posted ticks run, and it records each new text until the callback
 * fires or six seconds pass. It expects 3, 2, 1, Time out, exactly one callback, and grey text at
 * the end.
 */
package com.pritatix.sdk.channel.pritatix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The countdown on the game's activity, in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetTest {

    @Test
    public void countsDownThenTimesOut() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        CountdownWidget widget = new CountdownWidget(activity, null);
        final List<Object> called = new ArrayList<>();
        widget.startCountdown(activity, 3, new Callable<Object>() {
            @Override
            public void call(Object result) {
                called.add(result);
            }
        });
        // The text right after startCountdown is the first entry, so "3" must show at once.
        List<String> shown = new ArrayList<>(Arrays.asList(widget.getText().toString()));
        // Six seconds is twice the countdown and ends the loop if the callback never comes.
        long end = System.currentTimeMillis() + 6000;
        while (called.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String text = widget.getText().toString();
            // Only changes are recorded, so a value seen over several polls counts once.
            if (!text.equals(shown.get(shown.size() - 1))) {
                shown.add(text);
            }
        }
        assertEquals(Arrays.asList("3", "2", "1", "Time out"), shown);
        assertEquals(1, called.size());
        assertEquals(Color.GRAY, widget.getCurrentTextColor());
    }
}
