package com.talrivan.bitong;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensOnTheOriginStep() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_origin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.step_destination).getVisibility());
        assertEquals("您从哪里出发？", activity.getString(R.string.title_origin));
        assertEquals(5, ((TextView) activity.findViewById(R.id.clock)).getText().length());
    }
}
