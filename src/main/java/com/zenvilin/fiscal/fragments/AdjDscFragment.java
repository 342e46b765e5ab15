/*
 * A report record holding one discount amount; getType answers AdjDsc, which tells it apart from a
 * markup record.
 */
package com.zenvilin.fiscal.fragments;

import java.math.BigDecimal;

/**
 * A discount on a document.
 */
public class AdjDscFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private BigDecimal amount;

    @Override
    public FragmentType getType() {
        return FragmentType.AdjDsc;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
