/*
 * Read-only store record with a nested position, today's and regular hours, and a feature list. It
 * extends the shared request/response base, so the same class can stand as a whole reply. Its only
 * logic is the drive-through check, which walks the features array.
 */
package com.jaldara.mena.common.bean;

/**
 * A store, as the store-detail reply and each nearby-store entry carry it.
 */
public class Store extends BaseRequestResponse {

    private int id;
    private String name;
    private Address address;
    private String phoneNumber;
    private Coordinates coordinates;
    private Today today;
    private RegularHours regularHours;
    private Feature[] features;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public Today getToday() {
        return today;
    }

    public RegularHours getRegularHours() {
        return regularHours;
    }

    public Feature[] getFeatures() {
        return features;
    }

    /** True when the store lists the drive-through feature, code "DT". */
    public boolean isDTAvailable() {
        // A missing features array counts as no drive-through instead of failing, so a null array
        // and an empty one both give false.
        if (features != null) {
            for (Feature feature : features) {
                // The constant comes first, so a feature whose code is null is skipped instead of
                // throwing.
                if ("DT".equals(feature.getCode()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Static nested, so an instance can be built without an enclosing Store; both values are plain
     * doubles, 0.0 when absent.
     */
    public static class Coordinates {

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
