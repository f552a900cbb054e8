package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds one request for a zone's video; the static reward fields and the running flag are shared
 * by every instance, so only one ad can play at a time.
 */
public final class AdColonyVideoAd
{
	static int rewardAmount;
	static String rewardName;
	private static volatile boolean adRunning = false;
	private String zoneId;
	Zone zone;
	Ad currentAd;

	boolean countPlay;
	AdRequestListener listener;

	private String requestTime;
	private String cacheBuster;
	
	/*
	 * Creates a video ad object for the default zone.
	 */
	public AdColonyVideoAd()
	{
		zone = AdColony.adManager().getDefaultZone();
		if (zone != null)
			zoneId = zone.getId();
	}

	/*
	 * Creates a video ad object for the zone with the given id. With a null id the default zone is used
	 * when the ad is requested.
	 */
	private AdColonyVideoAd(String pZoneId)
	{
		zoneId = pZoneId;
	}

	/* 
	 * Indicates whether the zone exists, uses virtual currency and still has virtual currency plays left for the current day.
	 */
	private boolean hasRemainingPlays()
	{
		boolean rv = false;
		if (hasZone())
		{
			if (zone.properties.getString("uses_virtual_currency", "NO").equals("YES")) {
				// A negative daily max means no limit, and a last play date other than today means
				// today's count has not started, so both allow a play.
				if (zone.getDailyMax() < 0 || !StateManager.getLastVCPlayDate(zone.getId()).equals(AdManager.todaysDate())) {
					rv = true;
				} else {
					AdColony.logDebug("CUR PLAYS:" + StateManager.getCurVCPlays(zone.getId()) + " DAILY MAX:" + zone.getDailyMax());
					rv = StateManager.getCurVCPlays(zone.getId()) < zone.getDailyMax();
				}
			}
		}
		return rv;
	}

	/*
	 * Requests an ad without counting the play towards the virtual currency reward. Returns true if the ad is shown.
	 */
	private boolean requestAd(AdRequestListener listener)
	{
		return prepareAd(listener, false);
	}

	/*
	 * Get the virtual currency amount that the zone associated with this ad rewards the user for viewing it. 
	 * If the zone is invalid, 0 is returned.
	 */
	private int getRewardAmount()
	{
		int rv = 0;
		if (hasZone())
		{
			rv = zone.getRewardAmount();
		}
		return rv;

	}

	/*
	 * Shows the pre-video reward prompt if the zone has plays left, otherwise shows the
	 * not-available dialog when the ad manager is ready.
	 */
	private void showRewardPrompt(AdRequestListener listener, boolean confirm)
	{
		if (hasRemainingPlays())
		{
			rewardName = zone.getCurrencyName();
			rewardAmount = zone.getRewardAmount();
			this.listener = listener;
			AdColony.showResultDialog = confirm;
			new AdColonyDialog(
					rewardAmount + " " + rewardName + ".",
					AdColonyDialog.REWARD_PROMPT,
					this);
		}
		else if (AdColony.adManager().isReady())
		{
			new AdColonyDialog(
					"",
					AdColonyDialog.NOT_AVAILABLE,
					this);
		}
	}

	/*
	 *  Plays a rewarded ad without the result message afterwards. Returns true if the ad is shown.
	 */
	private boolean requestWithoutReward(AdRequestListener listener)
	{
		return showAd(listener, false);
	}

	/*
	 * Returns the name of the currency used by the zone associated with this ad. If the zone is
	 * invalid, the string "undefined" is returned.
	 */
	private String getRewardName()
	{
		String rv = "undefined";
		if (hasZone())
		{
			rv = zone.getCurrencyName();
		}
		return rv;
	}

	/*
	 * Picks the next ad of the zone and starts its playback. Returns true if the ad is shown.
	 */
	private boolean prepareAd(AdRequestListener listener, boolean show_confirm)
	{
		boolean rv = false;
		this.listener = listener;
		countPlay = show_confirm;
		if (zoneId == null)
		{
			zone = AdColony.adManager().getDefaultZone();
		}
		else
		{
			zone = AdColony.adManager().getZone(zoneId);
		}
		if (!AdColony.disabled)
		{
			if (zone != null)
			{
				if (!adRunning)
				{
					ArrayList history = AdColony.adManager().playHistory;
					Playlist playlist = (Playlist) zone.properties.get("playlist");
					int playlistIndex = StateManager.getPlaylistIndex(zone.getId());
					Ad selected = null;
					if (playlist != null && playlist.items.size() > 0)
					{
						// A stored index past the end wraps to the first entry, so a playlist that
						// shrank restarts from the top.
						if (playlistIndex >= playlist.items.size())
							playlistIndex = 0;
						// If no valid entry is found this id matches no ad, and selection falls
						// through to the rotation below.
						String playlistId = "error";
						if (playlistIndex >= 0 && playlistIndex < playlist.items.size())
						{
							TrackingUrls entry = (TrackingUrls) playlist.items.get(playlistIndex);
							if (entry != null)
								playlistId = entry.toString();
						}
						// The stored index always advances, even when no ad matches the entry, so
						// a missing ad does not block the playlist.
						StateManager.setPlaylistIndex(zone.getId(), playlistIndex + 1);
						Iterator it = zone.ads.iterator();
						while (it.hasNext())
						{
							Ad ad = (Ad) it.next();
							if (ad.getId().equals(playlistId))
							{
								// A playlist pick resets the rotation history to this ad alone.
								history.clear();
								history.add(ad.getKey());
								selected = ad;
								break;
							}
						}
					}
					if (selected == null)
					{
						// Rotate through the ready ads that have not been played yet
						Iterator it = zone.ads.iterator();
						while (it.hasNext())
						{
							Ad ad = (Ad) it.next();
							// An ad counts as played only while its key is in the history, and
							// history is shared by all zones through the ad manager.
							if (!history.contains(ad.getKey()) && ad.isReady())
							{
								history.add(ad.getKey());
								selected = ad;
								break;
							}
						}
						if (selected == null)
						{
							// Every ready ad has been played: start a new rotation
							history.clear();
							it = zone.ads.iterator();
							while (it.hasNext())
							{
								Ad ad = (Ad) it.next();
								if (ad.isReady())
								{
									history.add(ad.getKey());
									selected = ad;
									break;
								}
							}
							if (selected == null)
								AdColony.logError("No ad for zone " + zone.getId() + " is currently available.");
						}
					}
					currentAd = selected;
					if (currentAd != null && currentAd.isReady())
					{
						int curInterval = StateManager.getCurInterval(zone.getId());
						// Only the first call of each interval plays. With max_interval 2 the
						// counter runs 0, 1, 2, 0, so one call in three plays; with 0 every call
						// plays.
						boolean playNow = curInterval == 0;
						int maxInterval = zone.properties.getInt("max_interval", 0);
						curInterval++;
						StateManager.setCurInterval(zone.getId(), curInterval > maxInterval ? 0 : curInterval);
						if (playNow)
						{
							requestTime = "" + (System.currentTimeMillis() / 1000L);
							// Whole number from 0 to 32767, put in tracking URLs as
							// [ADCOLONY_RAND].
							cacheBuster = "" + (int) (Math.random() * 32768);
							ReportingManager.logVideoRequest(this);
							int curPlays = StateManager.getCurPlays(zone.getId()) + 1;
							StateManager.setCurPlays(zone.getId(), curPlays);
							// Set before the activity starts so a second request made during
							// playback is refused.
							adRunning = true;
							ReportingManager.logVideoStart(this);
							Activity activity = AdColony.activity();
							// The video screens read this shared state, so it must be reset before
							// they start.
							AdColonyVideo.ad = this;
							AdColonyVideo.finished = false;
							AdColonyVideo.position = 0;
							AdColonyVideo.duration = 0;
							AdColonyVideo.progress = 0;
							AdColonyVideo.skipped = false;
							if (AdColony.useOverlay)
								activity.startActivity(new Intent(activity, AdColonyOverlay.class));
							else
								activity.startActivity(new Intent(activity, AdColonyFullscreen.class));
							rv = true;
						}
						else
						{
							rv = false;
						}
					}
					else
					{
						rv = false;
					}
				}
				else
				{
					rv = false;
				}
			}
			else
			{
				rv = false;
			}
		}
		// Every failed request still goes through finishAd; nothing is counted, and the running
		// flag of an ad that is playing stays set.
		if (!rv)
			finishAd(false);
		return rv;
	}

	/**
	 * Also refreshes the zone from the ad manager. With no zone id this is always false, even when
	 * a default zone exists.
	 */
	private boolean hasZone()
	{
		boolean rv = false;
		if (zoneId != null)
		{
			zone = AdColony.adManager().getZone(zoneId);
			if (zone != null)
				rv = true;
		}
		return rv;
	}

	private int getCurrentRewardPlays()
	{
		int rv = 0;
		if (hasZone())
			rv = StateManager.getCurVCPlays(zone.getId());
		return rv;
	}

	private int getDailyLimit()
	{
		int rv = 0;
		if (hasZone())
			rv = zone.getDailyMax();
		return rv;
	}
	
	private static boolean isReady()
	{
		return AdColony.adManager().isReady();
	}

	/**
	 * Replaces every occurrence. Each pass searches from the start again, so a new text that
	 * contains the old text would never finish.
	 */
	private static String replace(String text, String old_text, String new_text)
	{
		int i = text.indexOf(old_text);
		while (i >= 0)
		{
			text = text.substring(0, i) + new_text + text.substring(i + old_text.length(), text.length());
			i = text.indexOf(old_text);
		}
		return text;
	}

	/**
	 * Sends each tracking URL listed under the given key for the current ad, with the request time
	 * and random value filled in. The current ad must be set first.
	 */
	final void submitTrackingUrls(String key)
	{
		TrackingUrls urls = currentAd.properties.get(key);
		if (urls != null)
		{
			for (int i = 0; i < urls.size(); i++)
			{
				String urlToSend = urls.get(i).toString();
				urlToSend = replace(urlToSend, "[ADCOLONY_TIMESTAMP]", requestTime);
				urlToSend = replace(urlToSend, "[ADCOLONY_RAND]", cacheBuster);
				
				ReportingManager.submitTrackingURL(urlToSend);
			}
		}
	}

	final void finishAd(boolean play_counted)
	{
		if (AdColonyVideo.ad == this)
			adRunning = false;
		// Counts a reward play only if playback was counted and the request was made through
		// showAd. The first play on a new day resets the count to 1.
		if (play_counted && countPlay)
		{
			String dateString = StateManager.getLastVCPlayDate(zone.getId());
			if (!dateString.equals(AdManager.todaysDate()))
			{
				StateManager.setLastVCPlayDate(zone.getId(), AdManager.todaysDate());
				zone.setCurVCPlays(1);
			}
			else
			{
				zone.setCurVCPlays(StateManager.getCurVCPlays(zone.getId()) + 1);
			}
			
			// The result message goes to the handler only for counted plays and only when the
			// confirm flag was set.
			if (AdColony.showResultDialog) 
				AdColony.handler.obtainMessage(0, this).sendToTarget();
		}
	}
	
	/*
	 * Plays an ad that counts towards the virtual currency reward, if the zone has plays left. The flag decides
	 * whether the result message is sent after the play. Returns true if the ad is shown.
	 */
	public final boolean showAd(AdRequestListener listener, boolean show_confirm)
	{
		boolean rv = false;
		// Set before the plays check, so the flag changes even when no ad is shown.
		AdColony.showResultDialog = show_confirm;
		if (hasRemainingPlays())
		{
			rewardName = zone.getCurrencyName();
			rewardAmount = zone.getRewardAmount();
			rv =  prepareAd(listener, true);
		}
		else
		{
			this.listener = listener;
			finishAd(false);
			rv =  false;
		}
		return rv;
	}
}
