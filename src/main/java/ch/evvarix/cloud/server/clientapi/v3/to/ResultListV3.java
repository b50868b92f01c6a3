package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

/**
 * One page of a list: the entries, the filter they were selected with and where the page lies.
 */
public class ResultListV3<T, F> {

    private List<T> data;
    private F filter;
    private Paging paging;

    public List<T> getData() {
        return data;
    }

    public F getFilter() {
        return filter;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setFilter(F filter) {
        this.filter = filter;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Offset and size of the page and the total number of entries.
     */
    public static class Paging {

        private long limit;
        private long offset;
        private long total;

        public long getLimit() {
            return limit;
        }

        public long getOffset() {
            return offset;
        }

        public long getTotal() {
            return total;
        }

        public void setLimit(long limit) {
            this.limit = limit;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }
}
