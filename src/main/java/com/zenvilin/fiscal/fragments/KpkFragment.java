package com.zenvilin.fiscal.fragments;

import com.zenvilin.eklz.Kpk;

/**
 * The KPK that closes a document.
 */
public class KpkFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private final Kpk kpk;

    /**
     * An empty record, for Marshaller to fill from a report page.
     */
    protected KpkFragment() {
        this(null);
    }

    protected KpkFragment(Kpk kpk) {
        this.kpk = kpk;
    }

    @Override
    public FragmentType getType() {
        return FragmentType.Kpk;
    }

    public String getNumber() {
        return kpk.getNumber();
    }

    public int getValue() {
        return kpk.getValue();
    }

    @Override
    public String toString() {
        return kpk.toString();
    }
}
