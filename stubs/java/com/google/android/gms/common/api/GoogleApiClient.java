// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): the
// walkthrough only declares a field of this type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
