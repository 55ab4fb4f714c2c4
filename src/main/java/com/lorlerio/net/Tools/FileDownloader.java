/*
 * Downloads the file at one URL into memory and posts it, with a token and an id, as a multipart
 * form to a second URL, then reports success or failure to a WebEngine on the UI thread.
 * downloadAndUploadFile stores the shared client and starts DownloadTask, whose background step
 * only registers a response callback with that client. The callback reads the whole body and hands
 * the bytes to UploadTask. UploadTask writes them to a temporary file, builds the multipart
 * request around it and registers a second callback that calls sendCallback and deletes the file.
 * Download failures and non-2xx download responses end silently, without any sendCallback.
 */
package com.lorlerio.net.Tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lorlerio.net.Engine.WebEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

public class FileDownloader {
    private static final String TAG = "TAG";

    /**
     * Shared by both tasks and set on every downloadAndUploadFile call. DownloadTask reads it only
     * when doInBackground runs, so a later call with another client before that point changes
     * which client the earlier task uses.
     */
    private OkHttpClient client;

    /**
     * Returns right away; the download, the upload and the final sendCallback all happen later,
     * off the caller's thread.
     */
    public void downloadAndUploadFile(Activity context, String fileUrl, String uploadUrl, String token, String Id, OkHttpClient client) {
        this.client = client;
        // Start a new asynchronous task to download and upload the file
        new DownloadTask(context, fileUrl, uploadUrl, token, Id).execute();
    }

    /**
     * The byte[] result is never filled: doInBackground returns null after registering its
     * callback, so onPostExecute always receives null.
     */
    public class DownloadTask extends AsyncTask<Void, Void, byte[]> {
        private Activity context;
        private String fileUrl;
        private String uploadUrl;
        private String token;
        private String id;

        /**
         * The values are kept as fields because the download callback reads them after
         * doInBackground has returned.
         */
        public DownloadTask(Activity context, String fileUrl, String uploadUrl, String token, String Id) {
            this.context = context;
            this.fileUrl = fileUrl;
            this.uploadUrl = uploadUrl;
            this.token = token;
            this.id = Id;

            Log.i(TAG, "DownloadAndUploadTask: init");
        }

        @Override
        public byte[] doInBackground(Void... params) {
            // Build the download request

            Request.Builder builder = new Request.Builder();
            builder.url(fileUrl);

            Request request = builder.build();

            Call call = client.newCall(request);
            // Runs after doInBackground has already returned, so reading the bytes and starting
            // the upload happen entirely inside this callback.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Download failures are ignored.
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only codes 200 to 299 lead to an upload; a 404, for example, reaches the
                    // last else branch and is only logged.
                    int code = response.code();
                    if (code >= 200 && code < 300) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // Get the input stream from the response body.
                            InputStream inputStream = responseBody.source().inputStream();

                            // Create a ByteArrayOutputStream to store the file data as a byte array.
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                            // Read the file data in chunks and write it to the ByteArrayOutputStream.
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            int totalLength = inputStream.available();
                            int totalRead = 0;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, bytesRead);
                                // Running total for the progress log; a 2500-byte body read in
                                // full 1024-byte chunks logs 1024, 2048 and then 2500.
                                totalRead += bytesRead;

                                // Log progress
                                Log.i(TAG, "doInBackground: " + totalRead + " from " + totalLength);
                            }
                            Log.i(TAG, "doInBackground: finished " + byteArrayOutputStream.size());

                            byte[] fileData = byteArrayOutputStream.toByteArray();
                            if (fileData != null) {
                                // Create the form data map.
                                Map<String, String> formData = new HashMap<>();
                                // The map carries the token and id into UploadTask, which reads
                                // them back by these exact keys for the form fields, the temp file
                                // name and the Authorization header.
                                formData.put("token", token);
                                formData.put("id", id);


                                // Call UploadTask
                                new UploadTask(uploadUrl, fileData, formData, context, client).execute();
                            } else {
                                Log.e(TAG, "File data is null, unable to upload.");
                            }
                        } else {
                            Log.e(TAG, "Response body is null");
                        }
                    } else {
                        Log.e(TAG, "Error response code: " + response.code());
                    }
                }
            };

            call.enqueue(callback);

            // The call is enqueued; the callback handles the download and upload asynchronously
            return null;
        }

        @Override
        public void onPostExecute(byte[] result) {
        }
    }

    /**
     * Not an AsyncTask despite its name: execute runs synchronously on whichever thread invoked
     * the download callback, up to the point where it registers the upload callback.
     */
    public class UploadTask {
        private static final String TAG = "UploadTask";
        private final MediaType MEDIA_TYPE = MediaType.get("application/octet-stream");
        private OkHttpClient client;
        private String uploadUrl;
        private byte[] fileData;
        private Map<String, String> formData;
        private Activity context;
        /**
         * Assigned in execute; the upload callbacks and the IOException handler each delete it
         * when they finish, so it lives for one request only.
         */
        public File tempFile = null;

        public UploadTask(String uploadUrl, byte[] fileData, Map<String, String> formData, Activity context, OkHttpClient client) {
            this.client = client;
            this.uploadUrl = uploadUrl;
            this.fileData = fileData;
            this.formData = formData;
            this.context = context;
        }

        public void execute() {
            try {
                // With a null suffix File.createTempFile adds ".tmp" and a random middle part in
                // the default temp directory, so id "42" gives a name like 42.m3u123456.tmp. The
                // prefix is always at least four characters, even for a null id ("null.m3u"),
                // which meets the three-character minimum.
                tempFile = File.createTempFile(formData.get("id") + ".m3u", null);
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(fileData);
                fileOutputStream.close();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(uploadUrl);

                // A fresh random UUID per upload serves as the multipart boundary string.
                String boundary = UUID.randomUUID().toString();

                List<MultipartBody.Part> parts = new ArrayList<>();
                ByteString boundaryValue = ByteString.encodeUtf8(boundary);
                MediaType typeValue = MultipartBody.FORM;
                if (!typeValue.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + typeValue);
                } else {
                    // Each form entry becomes a text part with no file name; HashMap iteration
                    // means token and id can appear in either order, but always before the file
                    // part.
                    for (Map.Entry<String, String> entry : formData.entrySet()) {
                        String fieldName = entry.getKey();
                        String fieldValue = entry.getValue();
                        byte[] b = fieldValue.getBytes(StandardCharsets.UTF_8);
                        // The whole encoded value is passed, starting at offset 0 with its full
                        // byte length.
                        parts.add(MultipartBody.Part.createFormData(fieldName, null, RequestBody.create(b, null, 0, b.length)));
                    }
                    String fileName = tempFile.getName();

                    // Add file data to parts

                    // The file part is named "data" and typed application/octet-stream, and it
                    // carries the temp file's generated name rather than anything from the
                    // download URL.
                    parts.add(MultipartBody.Part.createFormData("data", fileName, RequestBody.create(tempFile, MEDIA_TYPE)));
                    if (parts.isEmpty()) {
                        throw new IllegalStateException("Multipart body must have at least one part.");
                    } else {
                        MultipartBody multipartBody = new MultipartBody(boundaryValue, typeValue, parts);
                        requestBuilder.method("POST", multipartBody);

                        // Add the Authorization header
                        String token = formData.get("token");
                        // Throws NullPointerException when the token passed to
                        // downloadAndUploadFile was null; execute catches only IOException, so
                        // that exception propagates out of execute.
                        Objects.requireNonNull(token);
                        requestBuilder.header("Authorization", token);

                        Request request = requestBuilder.build();
                        Call call = client.newCall(request);
                        // Both outcomes post sendCallback to the UI thread through the Activity,
                        // since the WebEngine is built from that Activity, and then delete the
                        // temp file.
                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                UploadTask.this.context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebEngine webEngine = new WebEngine(UploadTask.this.context);
                                        webEngine.sendCallback(false);
                                    }
                                });

                                // A delete error is logged and swallowed, so cleanup can never
                                // turn this into a further exception.
                                try {
                                    if (tempFile != null && tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                } catch (Exception e2) {
                                    Log.i(TAG, "run: Cannot delete");
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Handle the response
                                Log.i(TAG, "Upload successful");
                                // Any response counts as success here, whatever its status code;
                                // only onFailure sends false.
                                Log.i(TAG, "execute: " + response.body().string());

                                UploadTask.this.context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebEngine webEngine = new WebEngine(UploadTask.this.context);
                                        webEngine.sendCallback(true);
                                    }
                                });

                                try {
                                    if (tempFile != null && tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "run: Cannot delete");
                                }
                            }
                        };

                        call.enqueue(callback);
                    }
                }
            } catch (IOException e) {
                // Covers failures while creating or writing the temp file, before any request is
                // sent; this path makes no sendCallback and only logs and cleans up.
                Log.e(TAG, "Error uploading file: " + e.getMessage());
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception e2) {
                    Log.i(TAG, "run: Cannot delete");
                }

            }
        }

    }
}
