// Stand-in for the Google Mobile Ads banner view, an ad service not rebuilt here: it shows no ad
// and keeps the unit id and size it is given. Like the real view, it refuses to load without both.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public void loadAd(AdRequest request)
	{
		if (adUnitId == null || adSize == null)
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
	}
}
