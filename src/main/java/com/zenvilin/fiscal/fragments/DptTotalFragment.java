/*
 * Holds a department's summary from an EKLZ report and reports its kind as DptTotal. Each document
 * kind (sell, buy, sell refund and buy refund) has both a money sum and a document count.
 */
package com.zenvilin.fiscal.fragments;

import java.math.BigDecimal;

/**
 * A department's totals and counts by document kind.
 */
public class DptTotalFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    /**
     * The sums are BigDecimal amounts, in the same order as the counts below.
     */
    private BigDecimal sellSum;
    private BigDecimal buySum;
    private BigDecimal sellRefundSum;
    private BigDecimal buyRefundSum;
    /**
     * The counts are plain ints, one per document kind, matching the sums above.
     */
    private int sellCount;
    private int buyCount;
    private int sellRefundCount;
    private int buyRefundCount;

    @Override
    public FragmentType getType() {
        return FragmentType.DptTotal;
    }

    public BigDecimal getSellSum() {
        return sellSum;
    }

    public BigDecimal getBuySum() {
        return buySum;
    }

    public BigDecimal getSellRefundSum() {
        return sellRefundSum;
    }

    public BigDecimal getBuyRefundSum() {
        return buyRefundSum;
    }

    public int getSellCount() {
        return sellCount;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getSellRefundCount() {
        return sellRefundCount;
    }

    public int getBuyRefundCount() {
        return buyRefundCount;
    }
}
