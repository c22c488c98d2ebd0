/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): the results of a query.
 */
package com.constantcontact.components.generic.response;

import java.util.List;

public class ResultSet<T> {
    private final List<T> results;

    public ResultSet(List<T> results) {
        this.results = results;
    }

    /** Throws IndexOutOfBoundsException past the last result, as an empty query's get(0) does. */
    public T get(int index) { return results.get(index); }
    public List<T> getResults() { return results; }
}
