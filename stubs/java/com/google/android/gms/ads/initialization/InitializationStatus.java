// Stand-in for the Google Mobile Ads initialisation status (ad service not rebuilt): carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
