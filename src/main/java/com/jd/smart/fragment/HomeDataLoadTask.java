package com.jd.smart.fragment;

import com.jd.smart.model.home.CardModel;
import com.jd.smart.model.home.Navigation;
import com.jd.smart.model.home.Recommend;
import com.jd.smart.utils.AsyncTaskCompat;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Shows what the card home cached last time (cards, drawer data, recommendations, scene badges)
 * while the network answers: read off the UI thread, shown on it.
 */
class HomeDataLoadTask extends AsyncTaskCompat<Void, Void, Void> {
	final TabMainFragment fragment;
	private Serializable cards;
	private Serializable navigation;
	private Serializable recommend;
	private Serializable flags;

	HomeDataLoadTask(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (fragment.isLoggedIn()) {
			cards = fragment.readCache(TabMainFragment.CARDS_KEY);
			flags = fragment.readCache(fragment.cardFlagKey);
		}
		navigation = fragment.readCache(TabMainFragment.NAVIGATION_KEY);
		recommend = fragment.readCache(TabMainFragment.RECOMMEND_KEY);
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Void result) {
		if (isCancelled() || fragment.homeCardsController == null) {
			return;
		}
		// Drawer data already shown came from the network or an earlier showing, as new as the cache.
		if (navigation instanceof Navigation && fragment.isLoggedIn() && !fragment.homeCardsController.hasNavigation()) {
			fragment.navigationController.setNavigation((Navigation) navigation);
			fragment.homeCardsController.setNavigation((Navigation) navigation);
		}
		// Recommendations already shown came from the network or an earlier showing, as new as the cache.
		if (recommend instanceof Recommend && !fragment.homeCardsController.hasRecommendations()) {
			fragment.homeCardsController.onRecommendLoaded((Recommend) recommend);
		}
		if (flags instanceof HashMap) {
			fragment.homeCardsController.setBadgeCounts((HashMap<String, Integer>) flags);
		}
		// Cards already shown came from the network, which is newer than the cache.
		if (cards instanceof CardModel && fragment.homeCardsController.getFeedIds().isEmpty()
				&& fragment.homeCardsController.getSceneIds().isEmpty()) {
			fragment.homeCardsController.onCardsLoaded((CardModel) cards);
		}
	}
}
