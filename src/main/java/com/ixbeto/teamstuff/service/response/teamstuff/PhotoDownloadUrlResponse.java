/*
 * A photo download URL in data, with its file extension in meta.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

public class PhotoDownloadUrlResponse {
    public String data;
    public MetaData meta;

    public class MetaData {
        public String fileExtension;
    }

}
