package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import com.weldario.app.unit.activity.PlainActivity;
import com.weldario.mark.app.R;

import java.util.Calendar;

/**
 * A date picker. A picked day lists the entries up to its last millisecond (local time): the
 * saved links when the extra "from" is "collect", else the notes.
 */
public class CalendarListViewActivity extends PlainActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.act_calendar_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CalendarView) findViewById(R.id.cv_calendar)).setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar dayEnd = Calendar.getInstance();
                dayEnd.set(year, month, dayOfMonth, 23, 59, 59);
                dayEnd.set(Calendar.MILLISECOND, 999);
                Intent intent = new Intent("collect".equals(getIntent().getStringExtra("from"))
                        ? "com.weldario.app.CollectionList" : "com.weldario.app.NOTELIST");
                intent.setPackage(getPackageName());
                intent.putExtra("timeFromCalendar", dayEnd.getTimeInMillis());
                startActivity(intent);
            }
        });
    }
}
