/*
 * Click handler that opens a confirmation dialog for deleting one photo in the photo viewer. It
 * keeps the viewer's view so that the later delete callback can find the pager in it.
 */
package com.ixbeto.teamstuff.photos;

import android.view.View;

import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

final class DeleteClickListener implements View.OnClickListener {
    final PhotoViewerDialog dialog;

    final View view;

    DeleteClickListener(PhotoViewerDialog photoViewerDialog, View view2) {
        this.dialog = photoViewerDialog;
        this.view = view2;
    }

    @Override
    public final void onClick(View view2) {
        // A count of 1 sets the dialog's title and confirm button to one item.
        DeletePhotosDialog newInstance = DeletePhotosDialog.Companion.newInstance(1, (DeletePhotosDialog.DeleteListener) new DeleteConfirmListener(this));
        newInstance.show(this.dialog.getFragmentManager(), TeamstuffUtilsKt.getClassName(DeletePhotosDialog.Companion));
    }
}
