/*
 * A report record holding one document's total as a BigDecimal; getType answers DocTotal, which
 * selects the handler's callback.
 */
package com.zenvilin.fiscal.fragments;

import java.math.BigDecimal;

/**
 * A document's total.
 */
public class DocTotalFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private BigDecimal total;

    @Override
    public FragmentType getType() {
        return FragmentType.DocTotal;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
