/*
 * Callback contract through which the statistics grid reports taps on column headers, row headers
 * and cells.
 */
package com.ixbeto.teamstuff.teams.statistics;

import com.ixbeto.teamstuff.model.data.StatisticMetadata;

public interface StatisticClickListener<T> {
    void onColumnHeaderClicked(StatisticMetadata statisticMetadata);

    void onRowHeaderClicked(T dataRow);

    void onCellClicked(T dataRow, StatisticMetadata columnStatisticMetadata);
}
