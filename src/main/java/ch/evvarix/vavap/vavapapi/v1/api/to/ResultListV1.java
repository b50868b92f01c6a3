package ch.evvarix.vavap.vavapapi.v1.api.to;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of JavaScript Objects, used as a result in REST API.
 */
public class ResultListV1<T> {

    private final List<T> data;

    public ResultListV1() {
        this.data = new ArrayList<>();
    }

    /**
     * Keeps the given list as is; a null argument makes getData return null.
     */
    public ResultListV1(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        // Returns the stored list, so changes by callers affect this result.
        return data;
    }

}
