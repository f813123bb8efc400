/*
 * Keeps one OSS client at a time, tied to the endpoint and bucket read from settings. getInstance
 * re-reads both settings on each call and builds a new manager when either differs from the cached
 * one. The key id and secret are read only while the client is built, so a change to them alone
 * does not rebuild the client. Listing and uploading block the calling thread. Deleting is
 * asynchronous and reports through a callback.
 */
package com.weldario.mark.model.manager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.weldario.mark.common.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.SettingUtils;

import java.util.HashMap;

/**
 * The image store: an OSSClient on the settings oss_endpoint and oss_bucket (path-style
 * requests), signed with oss_access_key_id / oss_access_key_secret.
 */
public class OSSManager {
    /**
     * The single cached manager; it is read and replaced only inside the synchronized getInstance.
     */
    private static OSSManager instance;

    private final OSSClient client;
    private final String endpoint;
    private final String bucketName;

    private OSSManager(String endpoint, String bucketName) {
        this.endpoint = endpoint;
        this.bucketName = bucketName;
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access puts the bucket name in the URL path instead of the host name.
        conf.setPathStyleAccessEnable(true);
        // With HttpDns turned off, the endpoint is resolved through ordinary system DNS.
        conf.setHttpDnsEnable(false);
        // A failed request is retried at most once before the error is thrown to this class.
        conf.setMaxErrorRetry(1);
        client = new OSSClient(CommUtils.getContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                SettingUtils.get(R.string.oss_access_key_id), SettingUtils.get(R.string.oss_access_key_secret)), conf);
    }

    /** The manager of the current settings; made again when endpoint or bucket change. */
    public static synchronized OSSManager getInstance() {
        String endpoint = SettingUtils.get(R.string.oss_endpoint);
        String bucket = SettingUtils.get(R.string.oss_bucket);
        // The settings are compared with equals on every call; when they are unchanged, the
        // existing client and its connections are reused.
        if (instance == null || !instance.endpoint.equals(endpoint) || !instance.bucketName.equals(bucket)) {
            instance = new OSSManager(endpoint, bucket);
        }
        return instance;
    }

    public String getBucketName() {
        return bucketName;
    }

    /** Every object under prefix by key; what was listed before an error. */
    public HashMap<String, OSSObjectSummary> listObjects(String prefix) {
        HashMap<String, OSSObjectSummary> map = new HashMap<String, OSSObjectSummary>();
        try {
            // A null marker requests the first page. Each truncated result supplies the next
            // marker, so a listing split over three pages takes three requests and fills one map.
            String marker = null;
            do {
                ListObjectsRequest request = new ListObjectsRequest(bucketName);
                request.setPrefix(prefix);
                request.setMarker(marker);
                ListObjectsResult result = client.listObjects(request);
                for (OSSObjectSummary summary : result.getObjectSummaries()) {
                    // Object keys are unique within a bucket, so keying the map by them loses
                    // nothing.
                    map.put(summary.getKey(), summary);
                }
                marker = result.isTruncated() ? result.getNextMarker() : null;
            } while (marker != null);
        } catch (ClientException | ServiceException e) {
            // The entries gathered before the error are still returned, so a caller cannot tell a
            // failed listing from a short one.
            e.printStackTrace();
        }
        return map;
    }

    /** Uploads the file at path as key; false on an error. */
    public boolean uploadImage(String key, String path) {
        try {
            // The request carries the local file path, and the SDK reads and uploads that file
            // synchronously.
            client.putObject(new PutObjectRequest(bucketName, key, path));
            return true;
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes key in the background; cb (may be null) hears the result. */
    public void asyncDeleteObject(String key, final ICallBack cb) {
        client.asyncDeleteObject(new DeleteObjectRequest(bucketName, key),
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        if (cb != null) {
                            // Both branches pass only the object key, not the result or the error,
                            // so cb tells success from failure only by which method is called.
                            cb.onSuccess(request.getObjectKey());
                        }
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException e, ServiceException se) {
                        if (cb != null) {
                            cb.onFailed(request.getObjectKey());
                        }
                    }
                });
    }
}
