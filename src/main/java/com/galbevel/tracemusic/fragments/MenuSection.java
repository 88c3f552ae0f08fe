package com.galbevel.tracemusic.fragments;

/**
 * Names the menu sections a NavigationItem can stand for.
 */
public enum MenuSection {
	Home, Playlists, Diaries, Previews, Charts, LocalCharts, News, Vault, MobiSite, Settings, Player, TestData,
}
