/*
 * Offers three wheels (year, month, day) for choosing a birth date and returns the date and the
 * resulting age to the host activity. initWheels builds 60 years that count down from yearSpan
 * years before now, fills the month and day arrays, binds each array to its wheel, and then fires
 * the shared listener once for the year wheel. A new year rebuilds months and days, and a new
 * month rebuilds days. The years, months and days arrays are shared state: the wheels display them
 * and onViewClick indexes them by wheel position, so each array has to be replaced together with
 * its wheel's adapter.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.picker.data.ArrayWheelDataSource;
import app.picker.data.KexListener;
import app.ui.BaseFragment;

import com.tortaren.chat.R;
import com.tortaren.chat.widget.picker.PickerItem;

import java.util.Calendar;

public class DatePickerDialog extends BaseFragment {

    /**
     * Subtracted from the current year to give minYear, the newest selectable year, in which the
     * month and day lists stop at today's month and date.
     */
    public static int yearSpan = 18;

    public Calendar calendar;
    public String years[];
    /**
     * Initial two-digit values only; updateMonths replaces them with unpadded strings such as "1".
     */
    public String months[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12"};

    /**
     * Empty until updateDays fills it.
     */
    public String days[] = {};

    public PickerItem yearWheel;
    public PickerItem monthWheel;
    public PickerItem dayWheel;

    public static DatePickerDialog newInstance() {

        Bundle args = new Bundle();

        DatePickerDialog fragment = new DatePickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int state, boolean isVisible) {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.close: {

                if (getActivity() == null) {
                    return;
                }

                getActivity().onBackPressed();

                break;

            }
            case R.id.done: {

                int cYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1 to compare with the 1-based month
                // strings.
                int cMonth = calendar.get(Calendar.MONTH) + 1;
                int cDay = calendar.get(Calendar.DAY_OF_MONTH);

                String pYear = this.years[yearWheel.getCurrentItem()];
                int age = cYear - Integer.valueOf(pYear);
                String pMonth = this.months[monthWheel.getCurrentItem()];
                String pDay = this.days[dayWheel.getCurrentItem()];

                // One year less if this year's birthday has not come yet
                if ((cMonth - Integer.valueOf(pMonth)) < 0) {
                    age = age - 1;
                } else {
                    if ((cMonth - Integer.valueOf(pMonth)) == 0) {
                        if ((cDay - Integer.valueOf(pDay)) < 0) {
                            age = age - 1;
                        }
                    }
                }

                // The parts come straight from the arrays, so after the listener has rebuilt them
                // month and day appear without zero padding.
                String result = pYear + "." + pMonth + "." + pDay;
                Intent data = new Intent();
                data.putExtra("date", result);
                data.putExtra("age", String.valueOf(age));

                if (getActivity() == null) {
                    return;
                }

                // Result code 4097 carries the date and age extras back to the caller.
                getActivity().setResult(4097, data);

                getActivity().onBackPressed();

                break;
            }
            default: {
                break;
            }

        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.gdqprgakxo;
    }

    @Override
    public void initViews() {


        findView(R.id.close).setOnClickListener(this);
        findView(R.id.done).setOnClickListener(this);

        initWheels(rootView);

    }

    /**
     * Setting day 1 and rolling the day field back by one wraps within the month without changing
     * the month, so the result is its last day, e.g. 29 for February in a leap year; month is
     * 1-based here.
     */
    public final int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Only when year is minYear and month is the current month is the list cut: with futureDate it
     * runs from today's date to month end, otherwise from 1 to today's date. In every other case
     * it lists 1 through the month's length; lastMonth records whether a cut list was already
     * built.
     */
    public final void updateDays(int year, int month, boolean futureDate) {
        boolean lastMonth = false;

        int minYear = calendar.get(Calendar.YEAR) - yearSpan;
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDate = calendar.get(Calendar.DAY_OF_MONTH);
        int len = getDaysInMonth(year, month);
        if (futureDate == true) {
            if ((year == minYear) && (month == curMonth)) {
                lastMonth = true;
                // Example: a 31-day month with today the 10th gives 31 - 10 + 1 = 22 entries, 10
                // through 31.
                len = len - curDate + 1;
                days = new String[len];
                for (int i = 0; i < days.length; i++) {
                    int current = curDate + i;
                    days[i] = "" + current;
                }
            }
        } else {
            if ((year == minYear) && (month == curMonth)) {
                lastMonth = true;
                days = new String[curDate];
                for (int i = 0; i < days.length; i++) {
                    int current = i + 1;
                    days[i] = "" + current;
                }
            }
        }
        if (lastMonth == false) {
            days = new String[len];
            for (int i = 0; i < days.length; i++) {
                int current = i + 1;
                days[i] = "" + current;
            }
        }
    }

    /**
     * With true it offers only this year and next; with false it offers 60 years. Either way
     * months and days are rebuilt for the current year and month.
     */
    public final void populateYears(boolean b) {

        if (b == true) {
            years = new String[2];
            int cYear = calendar.get(Calendar.YEAR);
            int cMonth = calendar.get(Calendar.MONTH) + 1;
            updateMonths(cYear, b);
            updateDays(cYear, cMonth, true);
            years[0] = "" + cYear;
            years[1] = "" + (cYear + 1);
        } else {
            years = new String[60];

            Calendar tempCal = Calendar.getInstance();
            for (int i = 0; i < years.length; i++) {
                int year = tempCal.get(Calendar.YEAR);
                // tempCal moves back one year per step, so entry i is current year - yearSpan - i,
                // and entry 0 is minYear.
                years[i] = "" + (year - yearSpan);
                tempCal.add(Calendar.YEAR, -1);
            }

            int cYear = calendar.get(Calendar.YEAR);
            int cMonth = calendar.get(Calendar.MONTH) + 1;

            updateMonths(cYear, b);
            // These lists are built for the current year, which never equals minYear, so they are
            // complete. The onKexPicked call at the end of initWheels narrows them for the year
            // actually selected.
            updateDays(cYear, cMonth, false);
        }
    }

    /**
     * curMonth stays zero-based here, unlike in updateDays. Example with month index 4: for
     * minYear the past case yields 1 to 5 and the future case 5 to 12 (12 - 4 = 8 entries); any
     * other year gets all 12.
     */
    public final void updateMonths(int year, boolean futureDate) {
        boolean lastMonth = false;

        int minYear = calendar.get(Calendar.YEAR) - yearSpan;
        int curMonth = calendar.get(Calendar.MONTH);
        if (futureDate == true) {
            if (year == minYear) {
                lastMonth = true;
                months = new String[12 - curMonth];
                for (int i = 0; i < months.length; i++) {
                    int current = curMonth + i;
                    months[i] = "" + (current + 1);
                }
            }
        } else {
            if (year == minYear) {
                lastMonth = true;
                months = new String[curMonth + 1];
                for (int i = 0; i < months.length; i++) {
                    months[i] = "" + (i + 1);
                }
            }
        }
        if (lastMonth == false) {
            months = new String[12];
            for (int i = 0; i < months.length; i++) {
                months[i] = "" + (i + 1);
            }
        }
    }

    // Rebuilds the dependent wheels when the year or month selection changes
    public KexListener wheelListener = new KexListener() {
        @Override
        public void onKexPicked(PickerItem kex) {
            int cMonth;
            int cYear;
            // The moved wheel is found by identity; a change on the day wheel matches neither
            // branch and rebuilds nothing.
            if (kex == yearWheel) {
                cYear = yearWheel.getCurrentItem();
                String pYear = years[cYear];

                updateMonths(Integer.valueOf(pYear), false);
                monthWheel
                        .setAdapter(new ArrayWheelDataSource<>(months));
                // Selection is reset to the first entry because the old index may lie past the end
                // of the new, shorter array.
                monthWheel.setCurrentItem(0);

                cMonth = monthWheel.getCurrentItem();
                String pMonth = months[cMonth];

                updateDays(Integer.valueOf(pYear), Integer.valueOf(pMonth), false);
                dayWheel.setAdapter(new ArrayWheelDataSource<>(days));
                dayWheel.setCurrentItem(0);

            } else if (kex == monthWheel) {
                cMonth = monthWheel.getCurrentItem();
                String pMonth = months[cMonth];

                cYear = yearWheel.getCurrentItem();
                String pYear = years[cYear];

                updateDays(Integer.valueOf(pYear), Integer.valueOf(pMonth), false);
                dayWheel.setAdapter(new ArrayWheelDataSource<>(days));
                dayWheel.setCurrentItem(0);
            }
        }

        @Override
        public void onKexCanceled(PickerItem kex) {
        }
    };

    public final void initWheels(View view) {
        calendar = Calendar.getInstance();
        if (calendar == null) {
            return;
        }
        populateYears(false);

        if ((years == null) || (years.length == 0)) {
            return;
        }
        yearWheel = (PickerItem) view
                .findViewById(R.id.wheelview1);
        yearWheel.setAdapter(new ArrayWheelDataSource<>(years));
        // Years do not wrap, so the list stops at both ends; the month and day wheels wrap around.
        yearWheel.setCyclic(false);
        yearWheel.setCurrentItem(0);
        yearWheel.setVisibleItems(5);
        yearWheel.addPickerListener(wheelListener);

        monthWheel = (PickerItem) view
                .findViewById(R.id.wheelview2);
        monthWheel.setAdapter(new ArrayWheelDataSource<>(months));
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(0);
        monthWheel.setVisibleItems(5);
        monthWheel.addPickerListener(wheelListener);

        dayWheel = (PickerItem) view
                .findViewById(R.id.wheelview3);
        dayWheel.setAdapter(new ArrayWheelDataSource<>(days));
        dayWheel.setCyclic(true);
        dayWheel.setCurrentItem(0);
        dayWheel.setVisibleItems(5);
        dayWheel.addPickerListener(wheelListener);

        // Fired once by hand so months and days are cut to fit the initially selected year,
        // minYear, before the user moves any wheel.
        wheelListener.onKexPicked(yearWheel);
    }

}
