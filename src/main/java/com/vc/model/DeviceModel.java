/*
 * A value type for a manufacturer and model pair that works as a map key or set element, because
 * equals and hashCode use the same two fields.
 */
package com.vc.model;

import java.util.Objects;

/**
 * A device as its manufacturer and model name; two are equal only when both names match exactly.
 */
public class DeviceModel {

    private final String mManufacturer;
    private final String mModel;

    public DeviceModel(String manufacturer, String model) {
        mManufacturer = manufacturer;
        mModel = model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceModel)) {
            return false;
        }
        DeviceModel other = (DeviceModel) o;
        // Objects.equals allows either name to be null, and two nulls count as equal.
        return Objects.equals(mManufacturer, other.mManufacturer) && Objects.equals(mModel, other.mModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mManufacturer, mModel);
    }
}
