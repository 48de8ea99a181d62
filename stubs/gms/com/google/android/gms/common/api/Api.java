/* Stand-in for Google Play services (README, "Stand-ins"): only what this app calls. */
package com.google.android.gms.common.api;

/** Names a service that a GoogleApiClient is built for. */
public class Api {
}
