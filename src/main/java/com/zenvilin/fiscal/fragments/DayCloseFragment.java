/*
 * Holds a day's close as read from an EKLZ report, with its day number, date, time and KPK, and
 * reports its kind as DayClose for the handler.
 */
package com.zenvilin.fiscal.fragments;

import com.zenvilin.eklz.Kpk;

import java.util.Date;

/**
 * The close of a day: its number, date, time and KPK.
 */
public class DayCloseFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private int dayNumber;
    /**
     * Date and time are kept as two separate Date values, read back by getDate and getTime.
     */
    private Date date;
    private Date time;
    private Kpk kpk;

    @Override
    public FragmentType getType() {
        return FragmentType.DayClose;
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

    public Kpk getKpk() {
        return kpk;
    }
}
