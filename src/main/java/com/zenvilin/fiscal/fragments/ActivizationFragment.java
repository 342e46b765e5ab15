/*
 * Holds the activation record of an EKLZ report, with its date, registration number and INN, and
 * reports its kind as Activization so the report handler picks that callback.
 */
package com.zenvilin.fiscal.fragments;

import java.util.Date;

/**
 * The activation record: date, registration number and INN.
 */
public class ActivizationFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private Date date;
    private String regNumber;
    /**
     * The INN, returned by getTaxId.
     */
    private String taxId;

    @Override
    public FragmentType getType() {
        return FragmentType.Activization;
    }

    public Date getDate() {
        return date;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public String getTaxId() {
        return taxId;
    }
}
