/* Stand-in for Google Play services (README, "Stand-ins"): only what this app calls. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    /**
     * The ids are only kept here and nothing reads them in this stub, whereas Google's ads SDK
     * uses them to serve test ads to those devices.
     */
    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String id) {
            testDevices.add(id);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
