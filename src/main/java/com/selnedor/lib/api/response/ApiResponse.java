/*
 * request fills one of these through set after parsing. Readers then see the flag, the item list
 * and the joined error texts.
 */
package com.selnedor.lib.api.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A web API answer: {"has_error": bool, "errors": [text...], "items": [record...]}.
 */
public class ApiResponse<T> {
    boolean hasError;
    /**
     * Start empty, so a response read before set has no errors and no items.
     */
    String[] errors = new String[0];
    List<T> items = new ArrayList<>();

    public void set(boolean hasError, String[] errors, List<T> items) {
        this.hasError = hasError;
        this.errors = errors;
        this.items = items;
    }

    public boolean isHasError() {
        return hasError;
    }

    public List<T> getItems() {
        return items;
    }

    public String errorString() {
        // For example, errors {"a","b"} give "[a, b]", and an empty array gives "[]".
        return Arrays.toString(errors);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{hasError=" + hasError + ", errors=" + errorString() + ", items=" + items + '}';
    }
}
