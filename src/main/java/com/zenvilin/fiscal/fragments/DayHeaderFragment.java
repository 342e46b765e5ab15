/*
 * Holds the head of a day from an EKLZ report, with its day number, date and time, and reports its
 * kind as DayHeader for the handler.
 */
package com.zenvilin.fiscal.fragments;

import java.util.Date;

/**
 * The head of a day: its number, date and time.
 */
public class DayHeaderFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private int dayNumber;
    /**
     * As in the day-close record, the date and the time are two separate Date fields.
     */
    private Date date;
    private Date time;

    @Override
    public FragmentType getType() {
        return FragmentType.DayHeader;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public Date getDate() {
        return date;
    }

    public Date getTime() {
        return time;
    }
}
