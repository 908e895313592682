/*
 * Contract that pairs a list of typed statistic records with the metadata describing them.
 */
package com.ixbeto.teamstuff.model.data;

import java.util.List;

public interface TypedStatistics<T> {
    List<T> getDataObject();
    List<StatisticMetadata> getMetadata();
}
