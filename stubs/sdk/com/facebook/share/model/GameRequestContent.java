// Stand-in for the Facebook SDK (not here): a game request to friends.
package com.facebook.share.model;

import java.util.List;

/**
 * No getters here, and Filters offers only APP_NON_USERS, where the SDK also has APP_USERS.
 */
public final class GameRequestContent {
    public enum Filters { APP_NON_USERS }

    private final String message;
    private final String title;
    private final Filters filters;
    private final List<String> recipients;

    private GameRequestContent(Builder b) {
        message = b.message;
        title = b.title;
        filters = b.filters;
        recipients = b.recipients;
    }

    public static final class Builder {
        private String message;
        private String title;
        private Filters filters;
        private List<String> recipients;

        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setFilters(Filters filters) { this.filters = filters; return this; }
        public Builder setRecipients(List<String> recipients) { this.recipients = recipients; return this; }
        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
