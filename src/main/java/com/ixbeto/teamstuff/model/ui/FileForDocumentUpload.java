/*
 * Holds a chosen file's path, name with extension, MIME type and size for a document upload. The
 * byte size is fixed from the kilobyte size at construction.
 */
package com.ixbeto.teamstuff.model.ui;

public final class FileForDocumentUpload {

    private final String path;
    private final String nameAndExtension;
    private final String mimeType;
    private final Long sizeKb;
    private final long sizeBytes;

    public final String getMimeType() {
        return mimeType;
    }

    public final String getNameAndExtension() {
        return nameAndExtension;
    }

    public final String getPath() {
        return path;
    }

    public final Long getSizeKb() {
        return sizeKb;
    }

    public FileForDocumentUpload(String path, String nameAndExtension, String mimeType, Long sizeKb) {
        this.path = path;
        this.nameAndExtension = nameAndExtension;
        this.mimeType = mimeType;
        this.sizeKb = sizeKb;
        Long storedSizeKb = this.sizeKb;
        long kilobytes = storedSizeKb != null ? storedSizeKb.longValue() : 0L;
        // Kilobytes count as 1000 bytes, so 250 kb gives 250000 bytes, and a null size gives 0.
        this.sizeBytes = 1000 * kilobytes;
    }

    public FileForDocumentUpload() {
        // The empty form has a null path, name and type and a size of 0.
        this((String) null, (String) null, (String) null, Long.valueOf(0));
    }

    public final long getSizeBytes() {
        return sizeBytes;
    }
}
