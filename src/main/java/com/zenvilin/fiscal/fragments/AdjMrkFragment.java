/*
 * A report record holding one markup amount; getType answers AdjMrk, which tells it apart from a
 * discount record.
 */
package com.zenvilin.fiscal.fragments;

import java.math.BigDecimal;

/**
 * A markup on a document.
 */
public class AdjMrkFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private BigDecimal amount;

    @Override
    public FragmentType getType() {
        return FragmentType.AdjMrk;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
