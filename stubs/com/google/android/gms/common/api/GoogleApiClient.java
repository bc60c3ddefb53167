// Stand-in for the Google Play services client, which no registry here serves: a handle that the
// games sign-in helper gives out and the leaderboards take.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
