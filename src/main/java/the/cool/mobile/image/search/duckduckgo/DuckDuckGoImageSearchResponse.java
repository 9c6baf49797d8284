/*
 * Jackson target for the search JSON: next, query and results are filled through the setters, and
 * the service's convert step reads results.
 */
package the.cool.mobile.image.search.duckduckgo;

import java.util.List;

public class DuckDuckGoImageSearchResponse {
    private String next;

    private String query;

    private List<DuckDuckGoImageMetaData> results;

    public String getNext () {
        return this.next;
    }

    public String getQuery () {
        return this.query;
    }

    public List<DuckDuckGoImageMetaData> getResults () {
        return this.results;
    }

    public void setNext (final String rhs) {
        this.next = rhs;
    }

    public void setQuery (final String rhs) {
        this.query = rhs;
    }

    public void setResults (final List<DuckDuckGoImageMetaData> rhs) {
        this.results = rhs;
    }
}
