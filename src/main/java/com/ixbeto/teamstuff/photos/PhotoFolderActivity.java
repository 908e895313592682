/*
 * Shows a paged grid of team photos, filtered either by a batch id or by a date range and search
 * text read from the launching intent. Pages are fetched through PhotoService whenever the endless
 * scroll listener asks for more. Each non-null response is appended to the shared PhotoAdapter,
 * and its page number and page count decide whether another load is allowed. Tapping a photo opens
 * a viewer dialog whose edits come back through the replaced and deleted callbacks. Long-pressing
 * deletable photos enters a selection action mode that can delete them as parallel jobs.
 * Pull-to-refresh, a return from upload and a change in pro subscription each rebuild the list,
 * the last by restarting the activity.
 */
package com.ixbeto.teamstuff.photos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.activityfeed.EndlessScrollListener;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.model.MemberLimits;
import com.ixbeto.teamstuff.model.Photo;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.PhotoService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PhotosResponse;
import com.ixbeto.teamstuff.ui.RecyclerView.GridSpacingDecoration;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class PhotoFolderActivity extends TeamstuffMenuActivity implements DialogInterface.OnDismissListener, PhotoAdapter.PhotoListener, PhotoViewerDialog.PhotoRemovedListener, FabMenuCoordinator.OnFabMenuItemClickListener {

    /**
     * The adapter is built on first use with 12, the same span count given to the
     * GridLayoutManager and GridSpacingDecoration in onCreate.
     */
    private final Lazy adapter$delegate = LazyKt.lazy(() -> new PhotoAdapter(12, this));
    /**
     * Each intent-backed value is read once, on first access, under the keys exposed by Keys. A
     * missing date extra becomes 0L, and a missing batch id or query becomes null.
     */
    private final Lazy photoBatchId$delegate = LazyKt.lazy(() -> getIntent().getStringExtra(Companion.getBatchIdKey()));
    private final Lazy photoStartDate$delegate = LazyKt.lazy(() -> getIntent().getLongExtra(Companion.getDateStartKey(), 0L));
    private final Lazy photoEndDate$delegate = LazyKt.lazy(() -> getIntent().getLongExtra(Companion.getDateEndKey(), 0L));
    private final Lazy photoQuery$delegate = LazyKt.lazy(() -> getIntent().getStringExtra(Companion.getQueryKey()));

    private EndlessScrollListener scrollListener;
    private ActionMode actionMode;
    /**
     * Pro subscription state captured in onCreate, later compared with the current preference to
     * detect an upgrade or lapse.
     */
    private boolean proAtStart;
    /**
     * Backs findViewCached, mapping view ids to views already looked up. It is created lazily on
     * the first lookup.
     */
    private HashMap viewCache;

    /**
     * Number of photos requested per page by both PhotoService.getPhotos variants.
     */
    private static int pageSize = 30;
    private static String extraPhotosDateStart = "EXTRA_PHOTOS_DATE_START";
    private static String extraPhotosDateEnd = "EXTRA_PHOTOS_DATE_END";
    private static String extraPhotoBatchId = "EXTRA_PHOTO_BATCH_ID";
    private static String extraPhotosQuery = "EXTRA_PHOTOS_QUERY";

    /**
     * Single holder for the intent extra key names, so callers building the launching intent and
     * the lazy readers above use the same strings.
     */
    public static final Keys Companion = new Keys();

    public final ActionMode getActionMode() {
        return this.actionMode;
    }

    public final void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public void onPhotoReplaced(Photo photo) {
        // Called by the viewer dialog after it edits a photo, so the grid shows the new version.
        getAdapter().replacePhoto(photo);
    }

    @Override
    public void onPhotoDeleted(Photo photo) {
        getAdapter().removePhoto(photo);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restarting with the same intent rebuilds the screen under the new subscription state.
        // Nothing happens if the state is unchanged.
        if (isProStateChanged()) {
            finish();
            startActivity(getIntent());
        }
    }

    // True when the pro subscription state differs from the one seen at creation.
    protected final boolean isProStateChanged() {
        // The two checks together amount to proAtStart differing from prefs.isProSubscribed(), so
        // both upgrade and downgrade count.
        if (!this.proAtStart) {
            Preferences prefs = this.prefs;
            if (prefs.isProSubscribed()) {
                return true;
            }
        }
        if (this.proAtStart) {
            Preferences prefs = this.prefs;
            if (!prefs.isProSubscribed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFabMenuItemClicked(int resId) {
        // Only menu item 0 is handled. It launches the upload screen with request code 6018, which
        // onActivityResult matches to trigger a refresh.
        switch (resId) {
            case 0:
                ActivityNavigator.startForResult(this, new Intent(this, UploadPhotoActivity.class), 6018);
                return;
            default:
                return;
        }
    }

    @Override
    protected int getMenuContainer() {
        // Layout that supplies every view later looked up through findViewCached.
        return R.layout.activity_photos;
    }

    @Override
    public void onPhotoClick(Photo photo, int position) {
        // Outside selection mode a tap opens the viewer. While an action mode is active, a tap is
        // routed to onPhotoLongClick so it toggles selection instead.
        if (this.actionMode == null) {
            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Clicked Photo");
            AnalyticsExtensionsKt.sendHitInContext(event, this);
            List<Photo> photoSet = getAdapter().getPhotoSet();
            ArrayList<Photo> arrayList = new ArrayList<>(photoSet);
            PhotoViewerDialog.Companion companion = PhotoViewerDialog.Companion;
            // Finds the tapped photo's index by id rather than by the adapter position. For ids
            // [5, 9, 12] and a tap on 9 the loop stops with i = 1, and an id not in the set gives
            // -1.
            int i = 0;
            Iterator<Photo> it = photoSet.iterator();
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                } else if (it.next().getId() == photo.getId()) {
                    break;
                } else {
                    i++;
                }
            }
            // The viewer gets a copy of the photo set, so later changes to the adapter's list are
            // not seen through this argument.
            companion.newInstance(arrayList, i).show(getSupportFragmentManager(), "");
            return;
        }
        onPhotoLongClick(photo, position);
    }

    @Override
    public void onPhotoLongClick(final Photo photo, int position) {
        // Photos the current user cannot delete are never selectable, so long-pressing them does
        // nothing.
        if (photo.getCurrentUserCanDelete()) {
            getAdapter().setSelected(photo, position, !getAdapter().isSelected(photo, position));
            final int selectedCount = getAdapter().getSelectedCount();
            // The first selection starts the action mode. For example, going from 0 to 1 selected
            // starts it, going from 2 to 1 only retitles it because actionMode is already set, and
            // going from 1 to 0 finishes it.
            if (selectedCount == 1 && this.actionMode == null) {
                HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Mass Select").setLabel("Enter");
                AnalyticsExtensionsKt.sendHitInContext(event, this);
                // Every item is rebound so the whole grid can redraw in its selection-mode
                // appearance, not just the toggled cell.
                getAdapter().notifyItemRangeChanged(0, getAdapter().getItemCount());
                this.actionMode = startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Ending the mode by any route, including the back button, selection
                        // reaching zero or a completed delete, clears all selections, redraws the
                        // grid and nulls actionMode so the next long press starts a new mode.
                        PhotoFolderActivity.this.getAdapter().deselectAll();
                        PhotoFolderActivity.this.getAdapter().notifyItemRangeChanged(0, PhotoFolderActivity.this.getAdapter().getItemCount());
                        PhotoFolderActivity.this.setActionMode(null);
                        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Mass Select").setLabel("Exit");
                        AnalyticsExtensionsKt.sendHitInContext(event, PhotoFolderActivity.this);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        PhotoFolderActivity.this.getMenuInflater().inflate(R.menu.menu_photo_select, menu);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Only the delete item acts; it first asks for confirmation, showing the
                        // count of selected photos.
                        if (item != null && item.getItemId() == R.id.action_delete) {
                            DeletePhotosDialog.Companion.newInstance(PhotoFolderActivity.this.getAdapter().getSelectedCount(), new DeletePhotosDialog.DeleteListener() {
                                @Override
                                public void onConfirm() {
                                    HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Mass Delete");
                                    AnalyticsExtensionsKt.sendHitInContext(event, PhotoFolderActivity.this);
                                    final List<Photo> selectedPhotos = PhotoFolderActivity.this.getAdapter().getItems();
                                    PhotoFolderActivity.this.progressDialog.setMessage(PhotoFolderActivity.this.lang.getString(R.string.deleting, new Object[0]));
                                    PhotoFolderActivity.this.progressDialog.show();
                                    // Each photo id is registered as a job key and later passed to
                                    // the same callback lookup when its delete request is sent,
                                    // letting ParallelJobTask match responses to jobs.
                                    new ParallelJobTask() {
                                        @Override
                                        protected void registerJobs() {
                                            for (Photo photo : selectedPhotos) {
                                                callback(String.valueOf(photo.getId()));
                                            }
                                        }

                                        @Override
                                        protected void executeJobs() {
                                            for (Photo photo : selectedPhotos) {
                                                // Photos leave the grid as their delete requests are
                                                // sent, before any server response arrives.
                                                PhotoFolderActivity.this.getAdapter().removePhoto(photo);
                                                PhotoService.deletePhoto(PhotoFolderActivity.this, String.valueOf(photo.getId()), callback(String.valueOf(photo.getId())));
                                            }
                                        }

                                        @Override
                                        protected void onResponse() {
                                            // Runs once the task reports its jobs done. It hides
                                            // the progress dialog, ends selection mode and drops
                                            // cached photo responses so later fetches reflect the
                                            // deletions.
                                            PhotoFolderActivity.this.progressDialog.dismiss();
                                            ActionMode actionMode = PhotoFolderActivity.this.getActionMode();
                                            if (actionMode != null) {
                                                actionMode.finish();
                                            }
                                            HttpCacheService.clearByTag(PhotoFolderActivity.this, HttpCacheService.CACHE_TAG_PHOTOS);
                                            // The count is the number of photos that were selected.
                                            Snackbar.make(PhotoFolderActivity.this.findViewCached(R.id.recycler), PhotoFolderActivity.this.lang.getString(R.string.deleted_n_photos, new Object[]{Integer.valueOf(selectedPhotos.size())}), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }.execute();
                                }
                            }).show(PhotoFolderActivity.this.getSupportFragmentManager(), TeamstuffUtilsKt.getClassName(DeletePhotosDialog.Companion));
                            return true;
                        }
                        return true;
                    }
                });
                ActionMode mode = this.actionMode;
                if (mode != null) {
                    mode.setTitle(this.lang.getString(R.string.n_selected, new Object[]{Integer.valueOf(selectedCount)}));
                }
            } else if (selectedCount == 0) {
                // Finishing the mode here runs onDestroyActionMode, which performs the
                // deselect-and-redraw cleanup.
                ActionMode mode = this.actionMode;
                if (mode != null) {
                    mode.finish();
                }
            } else {
                ActionMode mode = this.actionMode;
                if (mode != null) {
                    mode.setTitle(this.lang.getString(R.string.n_selected, new Object[]{Integer.valueOf(selectedCount)}));
                }
            }
        }
    }

    @Override
    public void onUploadLimitClick() {
        ProDialogs.Companion resultCode = ProDialogs.Companion;
        String string = this.lang.getString(R.string.teamstuff_pro_photos_flavour, new Object[0]);
        // Kotlin function object of arity one, receiving the result code from the pro upsell
        // dialog.
        final class ActionListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                handleResult(((Number) obj).intValue());
                return Unit.INSTANCE;
            }

            public final void handleResult(int resultCode) {
                // Only a successful upgrade restarts the activity with its original intent; any
                // other result leaves the screen as it is.
                if (resultCode == ProDialogs.Companion.getRESULT_UPGRADED()) {
                    PhotoFolderActivity.this.finish();
                    PhotoFolderActivity.this.startActivity(PhotoFolderActivity.this.getIntent());
                }
            }

            ActionListener() {
                super(1);
            }
        }
        resultCode.newInstance(string, null, "Photos - Gallery", new ActionListener()).show(getSupportFragmentManager(), TeamstuffUtilsKt.getClassName(ProDialogs.Companion));
    }

    @Override
    protected void startPlayerCardActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        this.menuAvailable = false;
        super.onCreate(savedInstanceState);
        Preferences prefs = this.prefs;
        this.proAtStart = prefs.isProSubscribed();
        setSupportActionBar((Toolbar) findViewCached(R.id.toolbar));
        // A blank or missing query gives the plain photos title. A query such as "cup" gives the
        // photos title followed by " - cup".
        setTitle(getPhotoQuery() == null || StringsKt.isBlank(getPhotoQuery()) ? this.lang.getString(R.string.nav_photos, new Object[0]) : this.lang.getString(R.string.nav_photos, new Object[0]) + " - " + getPhotoQuery());
        this.progressDialog = new AsyncProgressDialog(this);
        FabMenuCoordinator fabMenuCoordinator = (FabMenuCoordinator) findViewCached(R.id.fabCoordinator);
        FloatingActionButton fab = (FloatingActionButton) findViewCached(R.id.fab);
        fabMenuCoordinator.attachToggleFab(fab);
        FabMenuCoordinator fabCoordinator = (FabMenuCoordinator) findViewCached(R.id.fabCoordinator);
        View fader = findViewCached(R.id.fader);
        fabCoordinator.attachFader(fader);
        ((FabMenuCoordinator) findViewCached(R.id.fabCoordinator)).setToggleIcon(R.string.ic_plus, this);
        FloatingActionButton fab2 = (FloatingActionButton) findViewCached(R.id.fab);
        FloatingActionButton floatingActionButton = fab2;
        String photoBatchId = getPhotoBatchId();
        // The add-photo button shows only when no batch id was passed, so batch views cannot
        // upload.
        ViewExtensionsKt.setVisibleOrGone(floatingActionButton, photoBatchId == null || StringsKt.isBlank(photoBatchId));
        SearchView search = (SearchView) findViewCached(R.id.search);
        ViewExtensionsKt.setVisibleOrGone(search, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 12);
        // Each item's width in the 12-column grid comes from the adapter, so items can span
        // several columns or a full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return PhotoFolderActivity.this.getAdapter().getSpanSize(position);
            }
        });
        RecyclerView recycler = (RecyclerView) findViewCached(R.id.recycler);
        recycler.setLayoutManager(gridLayoutManager);
        RecyclerView recycler2 = (RecyclerView) findViewCached(R.id.recycler);
        recycler2.setAdapter(getAdapter());
        ((RecyclerView) findViewCached(R.id.recycler)).addItemDecoration(new GridSpacingDecoration(getAdapter(), 12, 4));
        RecyclerView recycler3 = (RecyclerView) findViewCached(R.id.recycler);
        RecyclerView.ItemAnimator itemAnimator = recycler3.getItemAnimator();
        // Change animations are turned off so items rebound through notifyItemRangeChanged redraw
        // in place rather than cross-fading.
        if (!(itemAnimator instanceof SimpleItemAnimator)) {
            itemAnimator = null;
        }
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        // Requests the next page as the user nears the end of the list. Whether a request is
        // actually sent is decided by the page check in loadPhotos.
        this.scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                PhotoFolderActivity.this.loadPhotos(page, totalItemsCount, PhotoFolderActivity.this.getPhotoQuery());
            }
        };
        ((RecyclerView) findViewCached(R.id.recycler)).addOnScrollListener(this.scrollListener);
        SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) findViewCached(R.id.ptrLayout);
        ptrLayout.setEnabled(true);
        ((SwipeRefreshLayout) findViewCached(R.id.ptrLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                PhotoFolderActivity.this.refreshPhotos();
            }
        });
        // Initial load of page 0 with the intent's query.
        loadPhotos(0, 0, getPhotoQuery());
        // Member limits go to the adapter; a null response passes null through.
        MemberService.getMemberLimits(this, false, new TeamstuffCallback<MemberLimits>() {
            @Override
            public void onSuccess(ServiceResponse<MemberLimits> serviceResponse) {
                PhotoAdapter adapter = PhotoFolderActivity.this.getAdapter();
                MemberLimits memberLimits = null;
                if (serviceResponse != null) {
                    memberLimits = serviceResponse.result;
                }
                adapter.setMemberLimits(memberLimits);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Photo Gallery", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // The refresh runs for any result code from the upload screen, including a cancel.
            case 6018:
                SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) findViewCached(R.id.ptrLayout);
                ptrLayout.setRefreshing(true);
                refreshPhotos();
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public final void refreshPhotos() {
        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Refresh");
        AnalyticsExtensionsKt.sendHitInContext(event, this);
        // Cached photo responses are cleared first so the reload does not return the pre-refresh
        // pages.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_PHOTOS);
        getAdapter().reset();
        getAdapter().notifyDataSetChanged();
        EndlessScrollListener endlessScrollListener = this.scrollListener;
        if (endlessScrollListener != null) {
            // The scroll listener is reset alongside the adapter so its page tracking starts again
            // from 0.
            endlessScrollListener.reset();
        }
        loadPhotos(0, 0, getPhotoQuery());
    }

    // Loads the next page unless the last page has already been loaded.
    public final void loadPhotos(int page, int totalItemsCount, String query) {
        // If pageCount is 3 and the adapter last recorded page 2, the pages match and the call
        // returns without a request.
        if (getAdapter().getCurrentPage() != getAdapter().getPageCount() - 1) {
            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Gallery").setAction("Dynamic Load More");
            AnalyticsExtensionsKt.sendHitInContext(event, this);
            SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) findViewCached(R.id.ptrLayout);
            ptrLayout.setRefreshing(true);
            TeamstuffCallback<PhotosResponse> cacheCallback = new TeamstuffCallback<PhotosResponse>() {
                @Override
                public void onSuccess(ServiceResponse<PhotosResponse> serviceResponse) {
                    // On a null response or null result the refresh spinner is left running and
                    // the adapter is untouched.
                    if (!(serviceResponse == null || serviceResponse.result == null)) {
                        // Results are appended rather than replaced; only refreshPhotos empties
                        // the adapter first.
                        PhotoFolderActivity.this.getAdapter().addPhotos(serviceResponse.result.results != null ? serviceResponse.result.results : CollectionsKt.emptyList());
                        PhotoFolderActivity.this.getAdapter().setPageCount(serviceResponse.result.numPages);
                        PhotoFolderActivity.this.getAdapter().setCurrentPage(serviceResponse.result.pageNum);
                        PhotoFolderActivity.this.getAdapter().notifyDataSetChanged();
                        SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) PhotoFolderActivity.this.findViewCached(R.id.ptrLayout);
                        ptrLayout.setRefreshing(false);
                    }
                }
            };
            // A batch id takes priority: the batch request ignores the dates and the query, while
            // the other request filters by the date range and query.
            if (TextUtils.isEmpty(getPhotoBatchId())) {
                PhotoService.getPhotos(this, getPhotoStartDate(), getPhotoEndDate(), page, pageSize, query, false, cacheCallback);
            } else {
                PhotoService.getPhotos(this, getPhotoBatchId(), page, pageSize, false, cacheCallback);
            }
        }
    }

    public View findViewCached(int i) {
        // Looks up each id once and serves later calls from the map. A null lookup is stored as
        // well, but it reads back as null, so that id is looked up again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final PhotoAdapter getAdapter() {
        Lazy lazy = this.adapter$delegate;
        return (PhotoAdapter) lazy.getValue();
    }

    public final String getPhotoBatchId() {
        Lazy lazy = this.photoBatchId$delegate;
        return (String) lazy.getValue();
    }

    public final long getPhotoStartDate() {
        Lazy lazy = this.photoStartDate$delegate;
        // Lazy stores the primitive boxed, so it is unboxed through Number.
        return ((Number) lazy.getValue()).longValue();
    }

    public final long getPhotoEndDate() {
        Lazy lazy = this.photoEndDate$delegate;
        return ((Number) lazy.getValue()).longValue();
    }

    public final String getPhotoQuery() {
        Lazy lazy = this.photoQuery$delegate;
        return (String) lazy.getValue();
    }

    /**
     * Only the accessor names are public; the key strings themselves live in the activity's
     * private static fields.
     */
    public static final class Keys {
        private Keys() {
        }

        public final String getDateStartKey() {
            return PhotoFolderActivity.extraPhotosDateStart;
        }

        public final String getDateEndKey() {
            return PhotoFolderActivity.extraPhotosDateEnd;
        }

        public final String getBatchIdKey() {
            return PhotoFolderActivity.extraPhotoBatchId;
        }

        public final String getQueryKey() {
            return PhotoFolderActivity.extraPhotosQuery;
        }
    }
}
