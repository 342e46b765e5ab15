package com.zenvilin.protocol;

import com.zenvilin.eklz.Kpk;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Receives the records of an EKLZ report, one call per record. Returning true stops the report:
 * the driver cancels it and fetches no more pages.
 */
public interface ReportHandler {

    boolean onDiscount(BigDecimal amount);

    boolean onMarkup(BigDecimal amount);

    boolean onActivization(Date date, String regNumber, String taxId);

    boolean onKkmHeader(String model, String serialNumber, String regNumber);

    boolean onDocHeader(String docType, Date date, int docNumber);

    boolean onDayHeader(int dayNumber, Date date, Date time);

    boolean onDepartment(int department, MessageType operation, BigDecimal amount);

    boolean onDepartmentTotal(BigDecimal sellSum, BigDecimal buySum, BigDecimal sellRefundSum, BigDecimal buyRefundSum,
            int sellCount, int buyCount, int sellRefundCount, int buyRefundCount);

    boolean onDayClose(int dayNumber, Date date, Date time, Kpk kpk);

    boolean onKpk(String number, int value);

    boolean onDocTotal(BigDecimal total);

    boolean onDayCloseTotal(BigDecimal sellTotal, BigDecimal buyTotal, BigDecimal sellRefundTotal, BigDecimal buyRefundTotal);

    boolean onFragmentText(String text);

    boolean onResponseText(String text);
}
