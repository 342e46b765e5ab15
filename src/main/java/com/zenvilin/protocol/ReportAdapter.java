package com.zenvilin.protocol;

import com.zenvilin.eklz.Kpk;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ReportHandler that continues past every record. The records of an activation report reach the
 * accept hooks: its header text gives the KKM type, the registration line (EKLZ number, KKM
 * serial, INN) the serial and INN, and the activation line (registration number, date, Z number)
 * the date and Z number.
 */
public class ReportAdapter implements ReportHandler {

    public boolean acceptKkmType(String kkmType) {
        return false;
    }

    public boolean acceptSerialInn(String serial, String inn, String eklzNum) {
        return false;
    }

    public boolean acceptDateZ(Date date, int zNum, String kkmRegNum) {
        return false;
    }

    @Override
    public boolean onDiscount(BigDecimal amount) {
        return false;
    }

    @Override
    public boolean onMarkup(BigDecimal amount) {
        return false;
    }

    @Override
    public boolean onActivization(Date date, String regNumber, String taxId) {
        return false;
    }

    @Override
    public boolean onKkmHeader(String model, String serialNumber, String regNumber) {
        return acceptSerialInn(serialNumber, regNumber, model);
    }

    @Override
    public boolean onDocHeader(String docType, Date date, int docNumber) {
        return acceptDateZ(date, docNumber, docType);
    }

    @Override
    public boolean onDayHeader(int dayNumber, Date date, Date time) {
        return false;
    }

    @Override
    public boolean onDepartment(int department, MessageType operation, BigDecimal amount) {
        return false;
    }

    @Override
    public boolean onDepartmentTotal(BigDecimal sellSum, BigDecimal buySum, BigDecimal sellRefundSum, BigDecimal buyRefundSum,
            int sellCount, int buyCount, int sellRefundCount, int buyRefundCount) {
        return false;
    }

    @Override
    public boolean onDayClose(int dayNumber, Date date, Date time, Kpk kpk) {
        return false;
    }

    @Override
    public boolean onKpk(String number, int value) {
        return false;
    }

    @Override
    public boolean onDocTotal(BigDecimal total) {
        return false;
    }

    @Override
    public boolean onDayCloseTotal(BigDecimal sellTotal, BigDecimal buyTotal, BigDecimal sellRefundTotal, BigDecimal buyRefundTotal) {
        return false;
    }

    @Override
    public boolean onFragmentText(String text) {
        return acceptKkmType(text);
    }

    @Override
    public boolean onResponseText(String text) {
        return false;
    }
}
