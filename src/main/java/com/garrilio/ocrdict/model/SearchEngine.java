/*
 * Describes a search engine by name, home page and URL template, and fills the template's {query}
 * marker to produce a search URL.
 */
package com.garrilio.ocrdict.model;

@SuppressWarnings("WeakerAccess")
public class SearchEngine {
    public final String name;
    public final String homeUrl;
    public final String urlTemplate;

    public SearchEngine(String name, String homeUrl, String urlTemplate) {
        this.name = name;
        this.homeUrl = homeUrl;
        this.urlTemplate = urlTemplate;
    }

    public String buildUrl(String query) {
        // Every {query} occurrence is replaced by the text exactly as passed. For example, a
        // template ending ?q={query} with cat gives ?q=cat.
        return urlTemplate.replace("{query}", query);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when name, homeUrl and urlTemplate all match by value.
        if (o instanceof SearchEngine) {
            SearchEngine other = (SearchEngine) o;
            return
              this.name.equals(other.name) &&
              this.homeUrl.equals(other.homeUrl) &&
              this.urlTemplate.equals(other.urlTemplate);
        } else {
            return false;
        }
    }

}
