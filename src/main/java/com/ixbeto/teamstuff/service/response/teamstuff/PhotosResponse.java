/*
 * Paged photo search result with the date-time of the previous photo added.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Photo;
import com.ixbeto.teamstuff.service.response.ElasticResponse;

import java.util.Date;

public class PhotosResponse extends ElasticResponse<Photo> {
    public Date previousPhotoDatetime;
}
