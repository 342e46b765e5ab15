package com.zenvilin.fiscal.fragments;

/**
 * The head of a report naming the KKM: a model or unit number, the serial number and a
 * registration field.
 */
public class KkmHeaderFragment extends Fragment {

    private static final long serialVersionUID = 1L;

    private final String model;
    private final String serialNumber;
    private final String regNumber;

    /**
     * An empty record, for Marshaller to fill from a report page.
     */
    protected KkmHeaderFragment() {
        this(null, null, null);
    }

    protected KkmHeaderFragment(String model, String serialNumber, String regNumber) {
        this.model = model;
        this.serialNumber = serialNumber;
        this.regNumber = regNumber;
    }

    @Override
    public FragmentType getType() {
        return FragmentType.KkmHeader;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getRegNumber() {
        return regNumber;
    }
}
