/*
 * Lets the user pick a location by typing a query and returns it to the caller as a result. Each
 * text change restarts a debounced search that merges the team's saved locations matching the
 * query with Places autocomplete predictions, then sorts them by name into LocationAdapter. At
 * start-up it asks for coarse location permission and checks location settings, then reads the
 * last known position to build bounds that later searches pass to the prediction request. Adapter
 * callbacks either finish with a Location in the result intent, or open EditLocationActivity under
 * request code 6026 and pass its OK result back unchanged.
 */
package com.ixbeto.teamstuff.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.util.Log
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.data.Location
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.PermissionHelper
import com.ixbeto.teamstuff.util.Pair3
import com.ixbeto.teamstuff.util.consume
import com.ixbeto.teamstuff.util.firstNonNull
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.safeLet
import com.ixbeto.teamstuff.util.sendHitInContext
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.compat.AutocompletePrediction
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import kotlinx.android.synthetic.main.activity_pick_location.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Implements the adapter's click callbacks, so the list rows drive every exit path of the screen.
 */
@Suppress("DeferredResultUnused")
class PickLocationActivity : TeamstuffMenuActivity(), LocationAdapter.LocationAdapterListener {

    /**
     * Defaults to true when the extra is absent; createEditIntent stores false and
     * createPickIntent stores true.
     */
    val isLocationEditable by lazy { intent.getBooleanExtra(editableKey, true) }
    val isAddressRequired by lazy { intent.getBooleanExtra(requiredKey, false) }
    /**
     * A missing extra becomes "", and that is the first query searched in onCreate.
     */
    val currentLocationName by lazy { intent.getStringExtra(currentLocationNameKey) ?: "" }
    /**
     * Only createPickIntent stores this and the member id; if either is null, startSearch skips
     * the team lookup and shows predictions only.
     */
    val currentTeamId by lazy { intent.getStringExtra(teamIdKey) }
    val currentMemberId by lazy { intent.getStringExtra(currentMemberIdKey) }
    val geoDataClient: GeoDataClient by lazy { Places.getGeoDataClient(this, null) }
    val resultsAdapter by lazy { LocationAdapter(this, isAddressRequired) }

    /**
     * Stays null until onSettingsSatisfied finds a last known position, so searches started before
     * then send no bounds.
     */
    var bounds: LatLngBounds? = null
    /**
     * The most recent search coroutine; search cancels it while it is still running, so only the
     * newest query can fill the list.
     */
    private var searchJob: Job? = null
    /**
     * Last text passed to search, used by onAddClicked to name a new location.
     */
    private var query: String = ""

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Pick Location", this)
    }

    override fun onCreate(bundle: Bundle?) {
        menuAvailable = false
        progressDialog = AsyncProgressDialog(this)
        super.onCreate(bundle)
        setContentView(R.layout.activity_pick_location)
        setTitle(R.string.location)

        // The listener is attached only on the next line, so this preset fires no search; the
        // explicit search call below does the first lookup.
        locationSearchView.setQuery(currentLocationName, false)
        locationSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?) = consume { search(text ?: "") }
            override fun onQueryTextChange(text: String?) = consume { search(text ?: "") }
        })

        locationRecycler.layoutManager = LinearLayoutManager(this)
        locationRecycler.adapter = resultsAdapter

        requestLocationPermission()

        search(currentLocationName)
    }

    /**
     * Handles two request codes: 6026 for the edit screen and pickRequestCode for the location
     * settings dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 6026 is the request code used when opening the edit location screen
        if (requestCode == 6026 && resultCode == Activity.RESULT_OK) {
            // Passes the edit screen's intent through unchanged, so the caller reads the same
            // result extra either way.
            setResult(RESULT_OK, intent)
            finish()
        }
        // The user turned location on in the settings dialog from handleLocationResult
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) onSettingsSatisfied()
    }

    fun requestLocationPermission() {
        // 105 is the request code of the location permission request
        PermissionHelper.createWithRationale(105,
            lang.getString(R.string.permissions_required),
            lang.getString(R.string.permission_coarse_location_rationale),
            object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    handleLocationResult()
                }

                override fun onDenied() {}
            }, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(this)
    }

    /**
     * Only the first permission in the array is checked, because the request above asks for coarse
     * location alone.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 105 &&
            permissions.isNotEmpty() &&
            permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION &&
            PermissionHelper.anyGranted(grantResults)) {
            handleLocationResult()
        }
    }

    /**
     * Builds a settings check for balanced-power updates every 10 s (fastest 5 s). Success goes
     * straight to onSettingsSatisfied. A resolvable failure opens the system dialog under
     * pickRequestCode, and onActivityResult continues from there. Other failures end the flow with
     * bounds left null.
     */
    private fun handleLocationResult() {
        val builder = LocationSettingsRequest.Builder()

        val locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        builder.addLocationRequest(locationRequest)

        val locationSettingTask = LocationServices
            .getSettingsClient(this)
            .checkLocationSettings(builder.build())

        locationSettingTask.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(o: LocationSettingsResponse?) {
                onSettingsSatisfied()
            }
        })

        locationSettingTask.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                if (exception is ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        exception.startResolutionForResult(this@PickLocationActivity, pickRequestCode)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.d(this@PickLocationActivity.getClassName(), "Location settings were not enabled: ${e.message}")
                    }
                }
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun onSettingsSatisfied() {
        // lastLocation is awaited on a background dispatcher because Tasks.await blocks. A null
        // location leaves bounds unchanged. For example, at latitude 40.0 and longitude -3.0 the
        // box runs from about (39.955, -3.045) to (40.045, -2.955).
        launchCoroutine {
            async(Dispatchers.Default) { Tasks.await(LocationServices.getFusedLocationProviderClient(this@PickLocationActivity).lastLocation) }
                .await()?.let {
                    // 0.04491354 degrees of latitude are about 5 km
                    bounds = LatLngBounds.builder()
                        .include(LatLng(it.latitude + 0.04491354f, it.longitude + 0.04491354f))
                        .include(LatLng(it.latitude - 0.04491354f, it.longitude - 0.04491354f))
                        .build()
                }
        }
    }


    /**
     * Typing "pa" and then "par" within 300 ms cancels the first job during its delay, so only
     * "par" is searched.
     */
    fun search(query: String) {
        this.query = query
        if (searchJob?.isCompleted == false) searchJob?.cancel()
        searchJob = startSearch(query)
    }

    fun startSearch(query: String) =
        launchCoroutine {
            // The debounce: a cancel that arrives during this delay stops the job before any
            // network call is made.
            delay(300)

            // Team locations are fetched again on every search and cast to Array<Location>.
            var teamLocations = async(Dispatchers.Default) {
                safeLet(currentMemberId, currentTeamId) { currentMemberId, currentTeamId ->
                    TeamService.getLocationsForTeam(this@PickLocationActivity, currentMemberId, currentTeamId, false).result as Array<Location>
                } ?: emptyArray()
            }.await()

            var buffer: AutocompletePredictionBufferResponse? = null

            try {
                // If the prediction call throws, the error is sent to analytics and buffer stays
                // null, so the list shows the matching team locations only.
                buffer = async(Dispatchers.Default) { Tasks.await(geoDataClient.getAutocompletePredictions(query, bounds, null)) }.await()
            } catch (e: Exception) {
                AnalyticsTracker.newExceptionBuilder()
                    .setDescription(e.message)
                    .sendHitInContext(this@PickLocationActivity)
            }

            // Case-insensitive match on name or address; an empty query matches every saved
            // location.
            val matchedLocations = teamLocations.filter { matchesQuery(it, query) }

            // wrapPrediction freezes each prediction, so the copies stay usable after the buffer
            // is released below.
            val predictions = buffer?.map { wrapPrediction(it) }

            val searchResults = matchedLocations.map { wrapLocation(it) } + (predictions ?: listOf())

            // The sort key is the location name for saved entries and the primary text for
            // predictions, so both kinds mix in one ordering. String comparison is case-sensitive,
            // so "Zoo" sorts before "apple".
            val sortedResults = searchResults.sortedBy { it.first?.locationName ?: it.second?.getPrimaryText(null).toString() }

            buffer?.release()

            // The adapter's contents are replaced as a whole on each completed search.
            resultsAdapter.locations.clear()
            resultsAdapter.locations.addAll(sortedResults)
            resultsAdapter.notifyDataSetChanged()
        }

    /**
     * Used when editing is off: it resolves the prediction's place id into a Location while a
     * progress dialog is shown. The address is cut at its first comma for the fifth field, so "12
     * Main St, Springfield" gives "12 Main St".
     */
    private fun fetchPlaceDetails(prediction: AutocompletePrediction) =
        launchCoroutine {
            progressDialog.show()

            var places: PlaceBufferResponse? = null

            try {
                places = async(Dispatchers.Default) { Tasks.await(geoDataClient.getPlaceById(prediction.placeId)) }.await()
            } catch (e: Exception) {
                AnalyticsTracker.newExceptionBuilder()
                    .setDescription(e.message)
                    .sendHitInContext(this@PickLocationActivity)
            }

            val fetchedPlace: Place? = places?.firstOrNull()

            var result = fetchedPlace?.let {
                Location(it.name.toString(),
                    it.address?.toString(),
                    "",
                    it.formatLatLng(),
                    it.address?.split(',')?.firstOrNull() ?: "",
                    false)
            }

            // When the place lookup fails, the screen stays open so another pick can be made.
            val location = result
            // The dialog is dismissed and the buffer released whether or not the lookup succeeded;
            // the Location has already copied its strings out of the place.
            progressDialog.dismiss()
            places?.release()

            if (location != null) finishWithLocation(location)
        }

    /**
     * Joins latitude and longitude with a comma and no space, for example "51.5,-0.12".
     */
    fun Place.formatLatLng(): String {
        var formatLatLng = this.latLng.latitude.toString()
        formatLatLng += ","
        formatLatLng += this.latLng.longitude.toString()
        return formatLatLng
    }

    private fun finishWithLocation(location: Location) {
        setResult(RESULT_OK, createResultIntent(location))
        finish()
    }

    /**
     * With editing on, the query seeds a new location on the edit screen. With editing off, it
     * returns at once as a Location whose first two fields are both the query.
     */
    override fun onAddClicked() {
        logAnalyticsEvent("Add New Location")
        if (isLocationEditable) {
            startActivityForResult(EditLocationActivity.createLocationIntent(this, Location(query)), 6026)
        } else {
            finishWithLocation(Location(query, query))
        }
    }

    override fun onPredictionClicked(location: AutocompletePrediction) {
        logAnalyticsEvent("Pick New Location")
        if (isLocationEditable) {
            // A null place id is sent as "".
            startActivityForResult(EditLocationActivity.createPlaceIdIntent(this, location.placeId ?: ""), 6026)
        } else {
            fetchPlaceDetails(location)
        }
    }

    /**
     * Saved locations open the edit screen whatever isLocationEditable is.
     */
    override fun onLocationEditClicked(location: Location) {
        logAnalyticsEvent("Edit Existing Location")
        startActivityForResult(EditLocationActivity.createLocationIntent(this, location), 6026)
    }

    override fun onLocationSelected(location: Location) {
        logAnalyticsEvent("Pick Existing Location")
        setResult(RESULT_OK, PickLocationActivity.createResultIntent(location))
        finish()
    }

    /**
     * Every action here is logged under the "Location" category.
     */
    private fun logAnalyticsEvent(action: String) {
        AnalyticsTracker.newEventBuilder()
            .setCategory("Location")
            .setAction(action)
            .sendHitInContext(this)
    }

    companion object {
        val teamIdKey = "EXTRA_TEAM_ID"
        val editableKey = "EXTRA_IS_EDITABLE"
        val requiredKey = "EXTRA_IS_REQUIRED"
        val currentMemberIdKey = "EXTRA_CURRENT_MEMBER_ID"
        val currentLocationNameKey = "EXTRA_CURRENT_LOCATION_NAME"
        /**
         * Request code for the location settings resolution dialog, checked in onActivityResult.
         */
        val pickRequestCode = 1
        /**
         * Callers read the picked Location from this extra, whether it comes from this screen or
         * from the edit screen.
         */
        val resultKey = "RESULT_PICK_LOCATION"

        /**
         * Edit mode: no team ids, so the search covers predictions only, editing is off, and the
         * given name is the first query.
         */
        fun createEditIntent(context: Context, currentLocationName: String?): Intent =
            Intent(context, PickLocationActivity::class.java).apply {
                putExtra(editableKey, false)
                putExtra(requiredKey, true)
                putExtra(currentLocationNameKey, currentLocationName ?: "")
            }

        /**
         * Pick mode: requiredKey is not set, so isAddressRequired is false, and the first query is
         * "".
         */
        fun createPickIntent(context: Context, currentMemberId: String, teamId: String): Intent =
            Intent(context, PickLocationActivity::class.java).apply {
                putExtra(currentMemberIdKey, currentMemberId)
                putExtra(teamIdKey, teamId)
                putExtra(editableKey, true)
            }

        fun createResultIntent(result: Location) =
            Intent().apply { putExtra(resultKey, result) }

        /**
         * Only the second slot is set, with a frozen copy of the prediction; the first stays at
         * its default.
         */
        fun wrapPrediction(it: AutocompletePrediction): Pair3<Location?, AutocompletePrediction?> = Pair3(second = it.freeze())
        fun wrapLocation(location: Location?): Pair3<Location?, AutocompletePrediction?> = Pair3(location)

        /**
         * `or` evaluates both sides, and a null address counts as "". A query "park" matches a
         * location named "Central Park".
         */
        fun matchesQuery(it: Location, query: String): Boolean =
            it.locationName.contains(query, true) or (it.address ?: "").contains(query, true)
    }
}
