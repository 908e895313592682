/*
 * Fetches the translation list synchronously and returns it with Translation.DEFAULT inserted as
 * the first entry. The base loader is always constructed here with replaceCache false.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;
import android.util.Log;

import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.service.resources.TranslationService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TranslationsLoader extends BaseLoader {

	public TranslationsLoader(final Context context) { super(context, false); }

	public ServiceResponse<List<Translation>> loadTranslations() {

		Log.d("TranslationsLoader", "Loading translations from server...");
		
		final ServiceResponse<Translation []> response = TranslationService.getTranslations(this.getContext());
		final ServiceResponse<List<Translation>> result = new ServiceResponse<>(response);

		if (response.isOkWithResult()) {
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// would reject the insertion below; on failure the result carries no list.
			result.result = new ArrayList<>(Arrays.asList(response.result));
			result.result.add(0, Translation.DEFAULT);
		}

		return result;
	}

	@Override
	public Object loadInBackground() { return loadTranslations(); }
}
