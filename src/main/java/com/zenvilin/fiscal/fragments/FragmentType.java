package com.zenvilin.fiscal.fragments;

/**
 * Kinds of report records. Text records reach the report as plain text.
 */
public enum FragmentType {
    AdjDsc,
    AdjMrk,
    Activization,
    KkmHeader,
    DocHeader,
    DayHeader,
    Dpt,
    DptTotal,
    DayClose,
    Kpk,
    DocTotal,
    DayCloseTotal,
    Text
}
