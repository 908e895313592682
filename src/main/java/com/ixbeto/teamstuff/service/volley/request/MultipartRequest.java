/*
 * POST request whose body is a multipart form of in-memory parts, each sent with its own name,
 * MIME type and file name. The constructor passes a null JSON body, builds the entity once and
 * copies its content type, which carries the part boundary, into the headers. getBody serialises
 * that same entity on every call.
 */
package com.ixbeto.teamstuff.service.volley.request;

import android.content.Context;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

public class MultipartRequest<T> extends TSAuthServiceRequest.PostRequest<T> {

    private final HttpService.Part[] parts;

    private MultipartEntity entity;

    public MultipartRequest(Context context, String url, Class<T> clazz, HttpService.Part[] parts, RequestFuture<ServiceResponse<T>> future) {
        super(context, url, clazz, null, future);
        this.parts = parts;

        // Has to run before the header line below, because getBodyContentType reads the entity.
        buildMultipartEntity();
        headers.put("Content-Type", getBodyContentType());
        setShouldCache(false);
    }

    private void buildMultipartEntity() {
        entity = new MultipartEntity();
        for (HttpService.Part part : parts) {
            entity.addPart(part.partName, new org.apache.http.entity.mime.content.ByteArrayBody(part.data, part.mimeType, part.fileName));
        }
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // After a write failure, the bytes written so far are sent, possibly none.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
}
