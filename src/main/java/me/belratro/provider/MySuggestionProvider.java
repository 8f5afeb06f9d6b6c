/*
 * Configures the platform recent-suggestions provider under this authority; DATABASE_MODE_QUERIES
 * records only the query text, so saved queries carry no second line.
 */
package me.belratro.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries in its "suggestions" table. Queries are saved with
 * SearchRecentSuggestions(context, AUTHORITY, MODE).saveRecentQuery(query, null).
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "me.belratro.provider.MySuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        // Must run in the constructor, because the base class refuses to create the provider when
        // these settings are missing.
        setupSuggestions(AUTHORITY, MODE);
    }
}
