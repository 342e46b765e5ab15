/*
 * Base for clocks that read and write a Date; create returns a CalendarClock only for exactly
 * CALENDAR, else null, and onFinish does nothing.
 */
package com.zenvilin.device.clock;

import com.zenvilin.device.OperationTask;

import java.util.Date;

public abstract class RealTimeClock extends OperationTask {
    public static RealTimeClock create(String modelName) {
        if(modelName.equals("CALENDAR")) return new CalendarClock();
        else return null;
    }
    public abstract Date readDate();
    public abstract void writeDate(Date date);
    @Override public void onFinish() {

    }
}
