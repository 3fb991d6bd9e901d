/*
 * Maps each supported app store to a numeric id and picks a default store by comparing those ids
 * against 0.
 */
package com.mivorio.dev130378.app163243;

public enum AppStore {
	GOOGLE_PLAY(0), 
	AMAZON_APP_STORE(1), 
	SAMSUNG_APP_STORE(2);

	private final int storeId;

	AppStore(int storeId) {
		this.storeId = storeId;
	}

	// Returns the first store whose id is 0, falling back to Google Play.
	public static AppStore detectAppStore() {
		AppStore store = GOOGLE_PLAY;
		// GOOGLE_PLAY is built with id 0, so this first test holds and GOOGLE_PLAY is returned
		// without reaching the other branches.
		if(AppStore.GOOGLE_PLAY.storeId == 0) {
		}
		else {
			store = AppStore.AMAZON_APP_STORE;
			if(AppStore.AMAZON_APP_STORE.storeId == 0) {
			}
			else {
				store = SAMSUNG_APP_STORE;
				if(AppStore.SAMSUNG_APP_STORE.storeId == 0) {
				}
				else {
					store = GOOGLE_PLAY;
				}
			}
		}

		return store;
	}
}
