// Stand-in for the Google Mobile Ads banner size (ad service not rebuilt): the width asked for, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize
{
	public final int width;

	AdSize(int width)
	{
		this.width = width;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		return new AdSize(width);
	}
}
