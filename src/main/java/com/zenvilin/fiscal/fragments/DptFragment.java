/*
 * Holds one department line of an EKLZ report, with the department number, the kind of operation
 * and its amount, and reports its kind as Dpt.
 */
package com.zenvilin.fiscal.fragments;

import com.zenvilin.protocol.MessageType;

import java.math.BigDecimal;

/**
 * A department's operation and amount.
 */
public class DptFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private int department;
    /**
     * The operation uses the protocol's MessageType, the same type StatusResponse uses for the
     * document mode.
     */
    private MessageType operation;
    private BigDecimal amount;

    @Override
    public FragmentType getType() {
        return FragmentType.Dpt;
    }

    public int getDepartment() {
        return department;
    }

    public MessageType getOperation() {
        return operation;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
