/*
 * MultiPartRequest is a Volley string request that carries an Apache MultipartEntity for
 * subclasses to fill with parts. FileInfo describes one part under a key, either as a File or as
 * in-memory bytes with a content type and file name. Each constructor leaves the fields of the
 * other form null.
 */
package com.norrovan.core;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;

public class MultiPartRequest extends StringRequest {
    protected MultipartEntity entity = new MultipartEntity();
    public MultiPartRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
    protected static class FileInfo{
        public File file;
        public byte[] data;
        public String contentType;
        public String fileName;
        public String key;
        public FileInfo(File file,String key){
            this.file = file;
            this.key = key;
        }
        public FileInfo(byte[] data,String contentType,String fileName,String key){
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
            this.key = key;
        }
    }
}
