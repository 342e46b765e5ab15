package com.zenvilin.fiscal.fragments;

import java.util.Date;

/**
 * The head of a document: its type, date and number.
 */
public class DocHeaderFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private final String docType;
    private final Date date;
    private final int docNumber;

    /**
     * An empty record, for Marshaller to fill from a report page.
     */
    protected DocHeaderFragment() {
        this(null, null, 0);
    }

    protected DocHeaderFragment(String docType, Date date, int docNumber) {
        this.docType = docType;
        this.date = date;
        this.docNumber = docNumber;
    }

    @Override
    public FragmentType getType() {
        return FragmentType.DocHeader;
    }

    public String getDocType() {
        return docType;
    }

    public Date getDate() {
        return date;
    }

    public int getDocNumber() {
        return docNumber;
    }
}
