/*
 * Stand-in for Google Places compat AutocompletePredictionBufferResponse (places-compat is served
 * by no registry): the predictions of one query. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }

    public void release() {
        predictions.clear();
    }
}
