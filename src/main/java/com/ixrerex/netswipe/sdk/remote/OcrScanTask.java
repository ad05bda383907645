/*
 * Runs one card scan off the UI thread. It posts the captured image to a server together with
 * device, camera and OCR-tuning details, then reads the OCR status in the reply: it either
 * delivers card data at once or polls a second endpoint until a final status arrives. All inputs
 * and outputs go through the shared RemoteManager: the task reads its credentials, session, image
 * and camera settings, writes its callState, nulls its imageData after sending, and reports
 * through its listener or handleError. Most listener calls are skipped once the manager is stopped
 * or the task is cancelled. The Boolean result is true unless an exception or an interrupt ended
 * the run.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;
import android.os.Build;

import com.ixrerex.netswipe.sdk.util.json.ApiJsonObject;
import com.ixrerex.netswipe.sdk.util.json.ApiResponse;
import com.ixrerex.netswipe.sdk.util.log.SdkLogger;
import com.ixrerex.netswipe.sdk.util.crypto.StringCipher;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only the manager reference. All other state lives in RemoteManager or in locals of
 * doInBackground, and an AsyncTask instance can be executed only once, so each scan needs a new
 * task.
 */
class OcrScanTask extends AsyncTask<Void, Integer, Boolean> {

    final RemoteManager remoteManager;

    OcrScanTask(RemoteManager remoteManager) {
        this.remoteManager = remoteManager;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Starts true and is set false only in the catch blocks. An unrecognised status is thrown
        // as an exception, so it also yields false.
        boolean initiateCallFinished = true;
        String requestReference = "";
        // The parsed responses are declared outside the try so that the cleanup after it can clear
        // them whether the calls succeeded or failed.
        ApiResponse resp = null;
        ApiJsonObject apiResponse = null;
        ApiResponse resp2 = null;
        ApiJsonObject apiResponse2 = null;

        // Set before any network work. It moves to FINISHED only on direct OCR success and to
        // PENDING_AND_POLLING on OCR_ERROR; every other path leaves it pending.
        remoteManager.callState = RemoteCallState.INITIATE_OCR_SCAN_CALL_PENDING;

        try {
            //init ocr and get requestReference
            String url = StringCipher.decrypt(new byte[] {25, 55, -90, 23, 21, 91, -109, -77}, -2501886002573854064L);
            // The endpoint is built from a decrypted prefix, then the configured server address,
            // then a decrypted path.
            String api = url + remoteManager.serverAddress + StringCipher.decrypt(new byte[] {-86, -89, 22, 126, 56, -89, -60, -42, 3, 73, -31, -106, 81, 120, -95, 37}, 7121953110498230557L);

            HttpPost request = new HttpPost(api);
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            //sdk platform
            ApiJsonObject deviceDetail = new ApiJsonObject();
            deviceDetail.put("sdk-platform", "Android");
            deviceDetail.put("sdk-version", "1.7.0");
            deviceDetail.put("manufacturer", Build.MANUFACTURER);
            deviceDetail.put("model", Build.MODEL);
            deviceDetail.put("software-version", Build.VERSION.RELEASE);
            deviceDetail.put("software-build-number", Build.DISPLAY);
            deviceDetail.put("kernel-version", System.getProperty("os.version"));
            deviceDetail.put("cpuCount", LibLoader.getCpuCount(remoteManager.context));
            deviceDetail.put("cpuFamily", LibLoader.getCpuFamily(remoteManager.context));
            deviceDetail.put("cpuFeatures", LibLoader.getCpuFeatures(remoteManager.context));


            // Without a location, both coordinates are sent as the string "0" rather than as
            // numbers, so the JSON value type differs in that case.
            if (remoteManager.location != null) {
                deviceDetail.put("latitude", remoteManager.location.getLatitude());
                deviceDetail.put("longitude", remoteManager.location.getLongitude());
            } else {
                deviceDetail.put("latitude", "0");
                deviceDetail.put("longitude", "0");
            }
            multipartEntity.addPart("mobileDeviceDetail", new StringBody(deviceDetail.toString()));
            multipartEntity.addPart("merchantApiToken", new StringBody(remoteManager.merchantApiToken));
            multipartEntity.addPart("merchantApiSecret", new StringBody(remoteManager.merchantApiSecret));
            multipartEntity.addPart("digitalFingerprint", new StringBody(LibLoader.getDeviceId(remoteManager.context)));
            multipartEntity.addPart("sessionId", new StringBody(remoteManager.sessionId));
            multipartEntity.addPart("requestVersion", new StringBody("2"));
            multipartEntity.addPart("merchantReportingCriteria", new StringBody(remoteManager.merchantReportingCriteria));
            // String.valueOf turns the boolean into "true" or "false".
            multipartEntity.addPart("expiryRequired", new StringBody(String.valueOf(remoteManager.expiryRequired)));


            //initiate OCR
            ApiJsonObject detail = new ApiJsonObject();
            // Fixed tuning constants, serialised as a single JSON part. Nothing in this class
            // reads them back, so changing one only changes what the server receives.
            detail.put("roi_left_margin", 0.0675);
            detail.put("roi_right_margin", 0.0675);
            detail.put("roi_top_margin", 0.138);
            detail.put("roi_bottom_margin", 0.138);
            detail.put("roi_horizontal_deviation", 0.06);
            detail.put("roi_vertical_deviation", 0.08);
            detail.put("ldp_top_line_weight_threshold", 90.0);
            detail.put("ldp_bottom_line_weight_threshold", 90.0);
            detail.put("ldp_left_line_weight_threshold", 54.0);
            detail.put("ldp_right_line_weight_threshold", 54.0);
            detail.put("lines_hard_threshold", 3.25);
            detail.put("lines_soft_threshold", 3.25);
            detail.put("lines_alpha", 0.85);
            detail.put("corners_hard_threshold", 1.5);
            detail.put("corners_soft_threshold", 1.5);
            detail.put("corners_alpha", 0.2);
            detail.put("frame_time_base_distance", 0.04);
            detail.put("focus_score_hard_threshold", 150);
            detail.put("run_logo_detection", 0);
            detail.put("run_corner_detection", 0);
            detail.put("ocrBuildNumber", "1.11.0");
            multipartEntity.addPart("mobileOcrRequest", new StringBody(detail.toString()));

            // The variable is reassigned to a fresh object. The previous object was already
            // serialised to a String by toString, so the earlier part is unaffected.
            detail = new ApiJsonObject();
            detail.put("cameraPosition", remoteManager.cameraPosition);
            detail.put("orientationMode", remoteManager.orientationMode);
            detail.put("imageSize", remoteManager.imageSize);
            detail.put("flashMode", remoteManager.flashMode);
            multipartEntity.addPart("cameraDeviceDetail", new StringBody(detail.toString()));

            multipartEntity.addPart("mobileOCRImage", new ByteArrayBody(remoteManager.imageData, "image"));

            request.setEntity(multipartEntity);
            HttpResponse response = remoteManager.httpClient.execute(request);
            // The field is nulled only after execute returns. If execute throws, the manager keeps
            // the image bytes.
            remoteManager.imageData = null;    //clear local copy of image
            InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
            char[] buf = new char[1024];
            StringBuilder total = new StringBuilder();
            int read;
            // Reads the body in 1024-char chunks until read returns -1. Each chunk is appended,
            // then the buffer is zeroed, so the buffer does not keep response text after the loop.
            while ((read = reader.read(buf, 0, buf.length)) >= 0) {
                total.append(buf, 0, read);
                Arrays.fill(buf, '\0');
            }
            reader.close();
            // Releases the entity so the shared httpClient can reuse the connection for later
            // calls, including the polling loop below.
            response.getEntity().consumeContent();
            resp = new ApiResponse(total);
            apiResponse = (ApiJsonObject) resp.parse();

            StringBuilder requestStatus = apiResponse.getStringBuilder("status");
            SdkLogger.log("RemoteManager", "INITIATE_OCR_SCAN_CALL got response: " + requestStatus);
            // There are three outcomes. OK continues, ERROR throws with the server's errorText
            // (empty if absent), and anything else throws with the raw status. Both throws reach
            // the generic catch.
            if (remoteManager.matches(requestStatus, "OK")) {
                StringBuilder ocrStatus = apiResponse.getStringBuilder("ocrStatus");
                StringBuilder requestRef = apiResponse.getStringBuilder("requestReference");
                requestReference = requestRef.toString();

                // The opt lookups return null for missing fields instead of throwing, so a reply
                // without card data still proceeds.
                StringBuilder cardNumber = apiResponse.optStringBuilder("cardNumber", null);
                StringBuilder localCardExpiryMonth = apiResponse.optStringBuilder("cardExpiryMonth", null);
                StringBuilder localCardExpiryYear = apiResponse.optStringBuilder("cardExpiryYear", null);
                boolean localExpiryAvailable = false;
                // Expiry counts as available only when the caller asked for it and both month and
                // year came back. For example, expiryRequired true with only the month present
                // gives false. The polling branch reuses this flag to decide whether to read
                // expiry from the poll reply.
                if (remoteManager.expiryRequired && localCardExpiryMonth != null && localCardExpiryYear != null) {
                    localExpiryAvailable = true;
                }
                // The reference is reported before the OCR status is examined and without the
                // stopped or cancelled check.
                remoteManager.listener.onRequestReference(requestReference);

                SdkLogger.log("RemoteManager", "OCR_STATUS got response: " + ocrStatus);
                if (remoteManager.matches(ocrStatus, "OCR_SUCCESS")) {
                    NetswipeCardInformation cardInformation = new NetswipeCardInformation(remoteManager.cardInformationOptions);
                    cardInformation.setCardNumber(cardNumber);
                    if (localExpiryAvailable) {
                        cardInformation.setExpiryDateMonth(localCardExpiryMonth);
                        cardInformation.setExpiryDateYear(localCardExpiryYear);
                    }
                    remoteManager.callState = RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED;
                    // A stopped manager or cancelled task still gets callState FINISHED but
                    // receives no card callback.
                    if(!remoteManager.stopped && !isCancelled()) {
                        remoteManager.listener.onCardInformation(cardInformation, requestReference, localExpiryAvailable);
                    }
                } else if (remoteManager.matches(ocrStatus, "OCR_ERROR_NO_BO")) {
                    // No card data and no callState change. The state stays pending and the task
                    // returns true.
                    remoteManager.listener.onOcrErrorNoBo();
                } else if (remoteManager.matches(ocrStatus, "OCR_ERROR")) {
                    remoteManager.callState = RemoteCallState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING;

                    //polling for the result
                    url = StringCipher.decrypt(new byte[] {25, 55, -90, 23, 21, 91, -109, -77}, -2501886002573854064L);
                    api = url + remoteManager.serverAddress + StringCipher.decrypt(new byte[] {108, 47, 35, 107, -17, -105, 60, 122, -116, 13, 53, -54, -33, -85, 99, 61, 18, 90, -69, 0}, -977007590278458498L);
                    request = new HttpPost(api);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("merchantApiToken", remoteManager.merchantApiToken));
                    params.add(new BasicNameValuePair("merchantApiSecret", remoteManager.merchantApiSecret));
                    params.add(new BasicNameValuePair("requestReference", requestReference));
                    // The same request object with this form body is executed again on every loop
                    // iteration.
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    OcrResultStatus oStatus = OcrResultStatus.PENDING;
                    // A single object is shared by all polls and filled only when a poll returns
                    // OK. Earlier progress callbacks receive it empty.
                    NetswipeCardInformation cardInformation = new NetswipeCardInformation(remoteManager.cardInformationOptions);
                    long lastPollingCall = 0;
                    // Only PENDING repeats the loop, and only while the manager is not stopped and
                    // the task not cancelled. TIMEOUT, OK, NOT_READABLE and any unrecognised value
                    // end polling after one listener update.
                    while (oStatus == OcrResultStatus.PENDING && !remoteManager.stopped && !isCancelled()) {
                        // lastPollingCall is 0 only before the first poll, so the fixed 5-second
                        // wait happens once. Later iterations are paced by the sleep at the end of
                        // the loop.
                        if (lastPollingCall == 0) {
                            Thread.sleep(5000L);
                        }
                        lastPollingCall = System.currentTimeMillis();
                        response = remoteManager.httpClient.execute(request);
                        reader = new InputStreamReader(response.getEntity().getContent());
                        total = new StringBuilder();
                        while ((read = reader.read(buf, 0, buf.length)) >= 0) {
                            total.append(buf, 0, read);
                            Arrays.fill(buf, '\0');
                        }
                        reader.close();
                        response.getEntity().consumeContent();
                        resp2 = new ApiResponse(total);
                        apiResponse2 = (ApiJsonObject) resp2.parse();

                        StringBuilder pollingStatus = apiResponse2.getStringBuilder("status");
                        // A TIMEOUT in the top-level status wins. Otherwise the outcome comes from
                        // httpOcrRequestStatus.
                        if (remoteManager.matches(pollingStatus, "TIMEOUT")) {
                            oStatus = OcrResultStatus.TIMEOUT;
                        } else {
                            StringBuilder ocrRequestResult = apiResponse2.getStringBuilder("httpOcrRequestStatus");
                            String ocrResult = ocrRequestResult.toString();

                            if (ocrResult.equals("OK")) {
                                cardInformation.setCardNumber(apiResponse2.getStringBuilder("cardNumber"));
                                if (localExpiryAvailable) {
                                    cardInformation.setExpiryDateMonth(apiResponse2.getValueAsStringBuilder("cardExpiryMonth"));
                                    cardInformation.setExpiryDateYear(apiResponse2.getValueAsStringBuilder("cardExpiryYear"));
                                }
                                oStatus = OcrResultStatus.OK;
                            } else if (ocrResult.equals("NOT_READABLE")) {
                                oStatus = OcrResultStatus.NOT_READABLE;
                            } else if (ocrResult.equals("PENDING")) {
                                oStatus = OcrResultStatus.PENDING;
                            } else {
                                oStatus = OcrResultStatus.UNKNOWN;
                            }
                        }
                        if (!remoteManager.stopped && !isCancelled()) {
                            // Called once per poll, including the final one, so the listener sees
                            // the terminal status and, on OK, the filled card data.
                            remoteManager.listener.onPollingProgress(apiResponse2.getInt("nrOfProgressEvents"), oStatus, cardInformation, requestReference, localExpiryAvailable);

                            if (oStatus == OcrResultStatus.PENDING) {
                                // Keeps poll starts at least 2 seconds apart. If a request took
                                // 700 ms, the thread sleeps 1300 ms; if it took 2500 ms, the next
                                // poll starts at once. This pacing is skipped when stopped or
                                // cancelled, and the loop condition then ends polling.
                                long takenTime = System.currentTimeMillis() - lastPollingCall;
                                if (takenTime < 2000L) {
                                    Thread.sleep(2000L - takenTime);
                                }
                            }
                        }
                    }
                } else {
                    // Reaches the generic catch, so an unexpected ocrStatus is reported through
                    // handleError like a server error.
                    throw new Exception("unknown ocrStatus: " + ocrStatus);
                }
            } else if (remoteManager.matches(requestStatus, "ERROR")) {
                String errorText = apiResponse.optString("errorText", "");
                throw new Exception(errorText);
            } else {
                throw new Exception("requestStatus: " + requestStatus);
            }
        } catch (InterruptedException e) {
            initiateCallFinished = false;
        } catch (Exception e) {
            // Errors are reported only while the scan is still active. A stopped or cancelled scan
            // fails silently with a false result.
            if(!remoteManager.stopped && !isCancelled())
                remoteManager.handleError(e);
            initiateCallFinished = false;
        }

        // Runs on every path after the try, so parsed response data is cleared even after errors.
        if (resp != null)
            resp.clear();
        if (apiResponse != null)
            apiResponse.clear();
        if (resp2 != null)
            resp2.clear();
        if (apiResponse2 != null)
            apiResponse2.clear();

        return initiateCallFinished;
    }
}
