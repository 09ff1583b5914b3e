/*
 * Sends the user to a store listing built from a sublink string resource, with ExternalLinks
 * deciding the store and a web link as fallback if the app link cannot be opened.
 */
package com.Branorex.Grammar;

import android.content.Context;
import android.widget.Toast;

public class Market117876
{
	public void runIntent(Context context)
	{
		android.content.res.Resources resources = context.getApplicationContext().getResources();
		String sublink = resources.getString(R.string.Market117876_sublink);
		if (ExternalLinks.isAmazonStore())
		{
			String amazonPath = ExternalLinks.getAmazonLinkPath(sublink);
			// An empty derived path leaves nothing to open, so a toast is shown instead.
			if (amazonPath.length() > 0)
			{
				ExternalLinks.openMarketLink(context, "amzn://apps/" + amazonPath, "http://www.amazon.com/gp/mas/dl/" + amazonPath);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (ExternalLinks.isAlternateStore())
		{
			String storeLinkUrl = ExternalLinks.getStoreLink(context, sublink);
			if ((storeLinkUrl != null) && !storeLinkUrl.equals(""))
			{
				ExternalLinks.openMarketLink(context, storeLinkUrl, storeLinkUrl);
			}
		}
		else 
		{
			String marketLinkUrl = "market://" + sublink;
			String playWebUrl = null;
			if (sublink.startsWith("details?") || sublink.startsWith("developer?")) playWebUrl = "http://play.google.com/store/apps/" + sublink;
			else playWebUrl = "http://play.google.com/store/" + sublink;
			ExternalLinks.openMarketLink(context, marketLinkUrl, playWebUrl);
		}
	}
}
