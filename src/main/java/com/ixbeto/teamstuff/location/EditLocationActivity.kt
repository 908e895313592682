/*
 * Lets the user confirm and rename a venue, then returns it to the caller as an activity result.
 * The activity starts with either a ready Location or a place id. onCreate calls loadPlace, which
 * either uses the Location directly or fetches the place by id off the main thread and builds a
 * Location from it. showLocation then fills the name field, the address text and the map. The done
 * action runs submit, which saves only when the name is not blank; the MapView receives the
 * activity's onCreate, onResume, onPause and onDestroy calls.
 */
package com.ixbeto.teamstuff.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.data.Location
import com.ixbeto.teamstuff.model.data.latLng
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.firstNonNull
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class EditLocationActivity : TeamstuffMenuActivity() {

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.done_action_menu, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      R.id.action_complete -> {
        runThenTrue { submit() }
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  fun submit() {
    val venueNameInput = findViewById<TREditText>(R.id.venueNameInput)
    // A blank name keeps the activity open and shows the error label instead of returning a
    // result.
    if (venueNameInput.text.isNotBlank()) {
      saveLocation()
    } else {
      findViewById<TRTextView>(R.id.venueNameInputError).setVisibleOrGone(true)
    }
  }

  fun saveLocation() {
    // Requires loadPlace to have already assigned editingLocation; only the typed name overwrites
    // its fields before it is returned under PickLocationActivity.resultKey.
    editingLocation.locationName = findViewById<TREditText>(R.id.venueNameInput).text.toString()
    val intent = Intent()
    intent.putExtra(PickLocationActivity.resultKey, editingLocation)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  override fun onResume() {
    super.onResume()
    AnalyticsTracker.trackScreen("Edit Location", this)
    findViewById<MapView>(R.id.mapView).onResume()
  }

  // The map view renders only when it is told of the activity's lifecycle.
  override fun onPause() {
    findViewById<MapView>(R.id.mapView).onPause()
    super.onPause()
  }

  override fun onDestroy() {
    findViewById<MapView>(R.id.mapView)?.onDestroy()
    super.onDestroy()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    menuAvailable = false
    progressDialog = AsyncProgressDialog(this)
    super.onCreate(savedInstanceState)
    setTitle(if (isAddingLocation) R.string.add_location else R.string.edit_location)
    setContentView(R.layout.activity_edit_location)
    // Passes the saved state so the map view can restore its own state.
    findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
    loadPlace()
  }

  /**
   * Joins the coordinates with a comma and no space, so latitude 40.5 and longitude -3.25 give
   * "40.5,-3.25".
   */
  fun Place.formatLatLng(): String = latLng.let { "${it.latitude},${it.longitude}" }

  /**
   * Assigned only by loadPlace, either from the passed Location or from the fetched place.
   */
  lateinit var editingLocation: Location

  /**
   * A passed Location takes priority over a place id; with neither extra set, the coroutine
   * throws.
   */
  fun loadPlace() = launchCoroutine {
    if (initialLocation != null) {
      editingLocation = initialLocation as Location
      showLocation()
    } else if (initialPlaceId != null) {
      progressDialog.show()
      var placeBufferResponse: PlaceBufferResponse? = null
      try {
        // Tasks.await blocks its thread, so the call runs on the Default dispatcher while this
        // coroutine suspends until it finishes.
        placeBufferResponse = async(Dispatchers.Default) { Tasks.await(geoDataClient.getPlaceById(initialPlaceId)) }.await()
      } catch (e: Exception) {
        AnalyticsTracker.newExceptionBuilder()
            .setDescription(e.message)
            .sendHitInContext(this@EditLocationActivity)
      }
      // Only the first returned place is used. The last comma-separated part of the address is not
      // trimmed, so "1 Main St, Springfield, USA" yields " USA" with a leading space.
      editingLocation = (placeBufferResponse
          ?.firstOrNull()
          ?.let { place ->
            Location(
                place.name.toString(),
                place.address?.toString(), "",
                place.formatLatLng(),
                // last comma-separated part of the address
                place.address?.split(',')?.last() ?: "",
                false)
          }) ?: Location()
      progressDialog.dismiss()
      // Released only after the place data has been copied into editingLocation.
      placeBufferResponse?.release()
      showLocation()
    } else {
      throw Exception("No initial location or place id passed to Edit Location Activity")
    }
  }

  fun showLocation() {
    findViewById<TREditText>(R.id.venueNameInput).setText(editingLocation.locationName)
    findViewById<TRTextView>(R.id.venueAddressInput).text =
        editingLocation.address ?: lang.getString(R.string.location_no_address_available)
    // Invisible rather than gone, so the map keeps its layout space when locationData is null or
    // blank.
    findViewById<MapView>(R.id.mapView).setVisibleOrInvisible(editingLocation.locationData.let { it != null && it.isNotBlank() })
    // The camera move and marker happen only when latLng is non-null, once the map is ready
    // asynchronously.
    editingLocation.latLng?.let { latLng ->
      findViewById<MapView>(R.id.mapView).getMapAsync { googleMap ->
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom))
        googleMap.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_dot)))
      }
    }
  }

  val geoDataClient by lazy { Places.getGeoDataClient(this, null) }

  val initialLocation by lazy { intent.getParcelableExtra<Location?>(extraLocation) }

  val initialPlaceId by lazy { intent.getStringExtra(extraPlaceId) }

  val isAddingLocation by lazy { intent.getBooleanExtra(extraIsNewLocation, false) }

  companion object {
    private val defaultZoom = 15f
    /**
     * Marks the intent as editing an existing location, which selects the edit_location title.
     */
    fun createLocationIntent(context: Context, location: Location) =
        Intent(context, EditLocationActivity::class.java).apply {
          putExtra(extraLocation, location)
          putExtra(extraIsNewLocation, false)
        }

    /**
     * Marks the intent as a new location, so the title becomes add_location and the place is
     * fetched by id.
     */
    fun createPlaceIdIntent(context: Context, placeId: String) =
        Intent(context, EditLocationActivity::class.java).apply {
          putExtra(extraPlaceId, placeId)
          putExtra(extraIsNewLocation, true)
        }

    val extraLocation = "EXTRA_LOCATION"
    val extraPlaceId = "EXTRA_PLACE_ID"
    val extraIsNewLocation = "EXTRA_IS_NEW_LOCATION"
  }
}
