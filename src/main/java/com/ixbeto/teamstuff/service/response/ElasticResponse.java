/*
 * Generic paged search result: hit count, page position and one page of results.
 */
package com.ixbeto.teamstuff.service.response;

import java.util.List;

public class ElasticResponse<T> {
    public int totalHits;
    public int pageNum;
    public int numPages;
    public List<T> results;
}
