/*
 * Holds a closed day's four totals from an EKLZ report and reports its kind as DayCloseTotal, so
 * the handler can tell it from the day-close record itself.
 */
package com.zenvilin.fiscal.fragments;

import java.math.BigDecimal;

/**
 * A closed day's totals by document kind.
 */
public class DayCloseTotalFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    /**
     * There is one BigDecimal per document kind: sell, buy, and the refund of each.
     */
    private BigDecimal sellTotal;
    private BigDecimal buyTotal;
    private BigDecimal sellRefundTotal;
    private BigDecimal buyRefundTotal;

    @Override
    public FragmentType getType() {
        return FragmentType.DayCloseTotal;
    }

    public BigDecimal getSellTotal() {
        return sellTotal;
    }

    public BigDecimal getBuyTotal() {
        return buyTotal;
    }

    public BigDecimal getSellRefundTotal() {
        return sellRefundTotal;
    }

    public BigDecimal getBuyRefundTotal() {
        return buyRefundTotal;
    }
}
