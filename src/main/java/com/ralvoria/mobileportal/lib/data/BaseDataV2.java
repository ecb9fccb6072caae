/*
 * Base for classes that call a JSON web service over HTTP. Each request method builds its own
 * HttpHelper from the URL and the stored context, sends a GET or POST, passes the result to
 * CheckResponseObjectError, reads the body into a string and parses it with a Gson from GsonHelper
 * into a ResponseModel or ResponseListModel of the caller's Type, then returns the unwrapped data.
 * The variants differ in Meta handling: some throw through CheckResponseModelError, some copy Meta
 * into a caller's object, some ignore it. Every method that opens a connection closes it in
 * finally, and the context is the only state shared between calls.
 */
package com.ralvoria.mobileportal.lib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ralvoria.mobileportal.lib.Util.TextUtils;
import com.ralvoria.mobileportal.lib.exception.DeserializationException;
import com.ralvoria.mobileportal.lib.exception.SerializationException;
import com.ralvoria.mobileportal.lib.helpers.GsonHelper;
import com.ralvoria.mobileportal.lib.helpers.HttpHelper;
import com.ralvoria.mobileportal.lib.helpers.HttpHelper.HeaderItem;
import com.ralvoria.mobileportal.lib.helpers.HttpResponseObject;
import com.ralvoria.mobileportal.lib.model.BaseModel;
import com.ralvoria.mobileportal.lib.model.Meta;
import com.ralvoria.mobileportal.lib.model.ResponseListModel;
import com.ralvoria.mobileportal.lib.model.ResponseModel;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

public class BaseDataV2 {
    /**
     * Context handed to each new HttpHelper; stored as given by the constructor.
     */
    Context mApplicationContext;

    public BaseDataV2(Context ctx) {
        mApplicationContext = ctx;
    }

    /**
     * The Type must describe the whole envelope, e.g. new
     * TypeToken<ResponseModel<Foo>>(){}.getType(), because the parsed object is used as
     * ResponseModel<T> and only its Data is returned. Returns null when the response has no body
     * stream or the envelope carries no Data.
     */
    protected <T> T getModel(String url, Type type, List<HeaderItem> header) throws Exception, DeserializationException {
        T result = null;

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.get(header);

            // Throws before any body is read, so a transport failure or non-200 status never
            // reaches parsing.
            CheckResponseObjectError(httpResult);

            if (httpResult.Data != null) {

                ResponseModel<T> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    // A new Gson is built from GsonHelper on every call, so its configuration
                    // applies to each parse.
                    Gson gson = new GsonHelper().Create();

                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Malformed JSON becomes a DeserializationException carrying Gson's message
                    // plus a fixed text; any other exception is printed and rethrown unchanged.
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // Throws for a null envelope (Gson returns null for an empty body), a missing Meta
                // or status, or status false, so the Data access below always has a non-null
                // envelope.
                CheckResponseModelError(responseModel);

                if (responseModel.Data != null) {
                    result = responseModel.Data;
                }
            }
        } finally {
            // Runs after the body has been fully copied into a string, and also on every exception
            // path.
            httpHelper.closeConnection();
        }

        return result;
    }

    /**
     * Any toJson failure becomes a SerializationException that keeps no cause. The call below
     * resolves to the String overload, because a String is not a BaseModel, so it does not
     * recurse.
     */
    protected <T, S extends BaseModel> T getModel(String url, S model, Type type, List<HeaderItem> header) throws Exception, DeserializationException {
        String postData = null;

        try {
            postData = model.toJson();
        } catch (Exception e) {
            throw new SerializationException();
        }

        return getModel(url, postData, type, header);
    }

    /**
     * Same steps as the GET overload, but sends postData as the request body.
     */
    protected <T> T getModel(String url, String postData, Type type, List<HeaderItem> header) throws Exception, DeserializationException {
        T result = null;

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.post(postData, header);

            CheckResponseObjectError(httpResult);

            if (httpResult.Data != null) {

                ResponseModel<T> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                CheckResponseModelError(responseModel);

                if (responseModel.Data != null) {
                    result = responseModel.Data;
                }
            }
        } finally {
            httpHelper.closeConnection();
        }

        return result;
    }

    /**
     * Unlike the other getModel overloads this never calls CheckResponseModelError, so a false
     * status does not throw and the caller reads the outcome from metaResultModel. metaResultModel
     * must be non-null whenever the response carries a Meta, since it is written without a check.
     */
    protected <T> T getModel(String url, String postData, Type type, List<HeaderItem> header, Meta metaResultModel) throws Exception, DeserializationException {
        T result = null;

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.post(postData, header);

            CheckResponseObjectError(httpResult);

            if (httpResult.Data != null) {

                ResponseModel<T> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // Data is returned even when Meta.status is false; an empty body gives null.
                if (responseModel != null && responseModel.Data != null) {
                    result = responseModel.Data;
                }

                if (responseModel != null && responseModel.Meta != null) {
                    // Fields are copied into the caller's object rather than replacing it, so the
                    // caller's reference sees them; with no Meta in the response that object is
                    // left as it was.
                    metaResultModel.Code = responseModel.Meta.Code;
                    metaResultModel.ErrorDetail = responseModel.Meta.ErrorDetail;
                    metaResultModel.status = responseModel.Meta.status;
                }
            }
        } finally {
            httpHelper.closeConnection();
        }

        return result;
    }

    /**
     * The Type must describe ResponseListModel<T>; the list is taken from its Response field, not
     * from Data.
     */
    protected <T> List<T> getModelList(String url, Type type, List<HeaderItem> header) throws Exception, DeserializationException {
        List<T> result = null;

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.get(header);

            CheckResponseObjectError(httpResult);

            if (httpResult.Data != null) {

                ResponseListModel<T> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // Meta and its status must both be present in a non-empty body, because both are
                // dereferenced here. A false status throws with ErrorDetail; an empty body gives null.
                if (responseModel != null && responseModel.Meta.status == false) {
                    throw new Exception(responseModel.Meta.ErrorDetail);
                }

                if (responseModel != null && responseModel.Response != null) {
                    result = responseModel.Response;
                }
            }
        } finally {
            httpHelper.closeConnection();
        }

        return result;
    }

    /**
     * This list variant checks no Meta at all: a false status still returns whatever Response
     * holds, or null.
     */
    protected <T> List<T> getModelList(String url, String postData, Type type, List<HeaderItem> header) throws Exception, DeserializationException {
        List<T> result = null;

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.post(postData, header);

            CheckResponseObjectError(httpResult);

            if (httpResult.Data != null) {

                ResponseListModel<T> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                if (responseModel != null && responseModel.Response != null) {
                    result = responseModel.Response;
                }
            }
        } finally {
            httpHelper.closeConnection();
        }

        return result;
    }

    /**
     * Checks only the transport outcome; any body is left unread and nothing is returned.
     */
    protected void get(String url, List<HeaderItem> header) throws Exception, DeserializationException {
        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.get(header);

            CheckResponseObjectError(httpResult);
        } finally {
            httpHelper.closeConnection();
        }
    }

    /**
     * Sends no headers. The finally block closes the connection before the returned object reaches
     * the caller, so the caller receives it after closeConnection has run.
     */
    protected HttpResponseObject getWithResponse(String url) throws Exception, DeserializationException {
        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult = httpHelper.get();

            CheckResponseObjectError(httpResult);

            return httpResult;
        } finally {
            httpHelper.closeConnection();
        }
    }

    /**
     * POST with no body and no result parsing: postData is null and hasResultType false.
     */
    protected void post(String url, List<HeaderItem> header) throws Exception {
        post(url, null, header);
    }

    /**
     * hasResultType is false, so only the transport outcome is checked and the body is ignored.
     */
    protected void post(String url, String postData, List<HeaderItem> header) throws Exception, DeserializationException {
        post(url, postData, false, header);
    }

    protected void post(String url, String postData, boolean hasResultType, List<HeaderItem> header) throws Exception, DeserializationException {

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult;
            // A null postData selects the header-only post overload instead of sending an empty
            // body.
            if (postData != null) {
                httpResult = httpHelper.post(postData, header);
            } else {
                httpResult = httpHelper.post(header);
            }

            CheckResponseObjectError(httpResult);

            // The body is parsed only on request; the envelope's Data is discarded, and parsing
            // serves only to let CheckResponseModelError throw on a missing or false status.
            if (hasResultType && (httpResult.Data != null)) {

                ResponseModel<Object> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    // The anonymous subclass keeps the generic argument at runtime so Gson knows
                    // to build a ResponseModel.
                    Type type = new TypeToken<ResponseModel<Object>>() {
                    }.getType();
                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                CheckResponseModelError(responseModel);
            }
        } finally {
            httpHelper.closeConnection();
        }
    }

    /**
     * Like the overload above but never throws on Meta; a null metaResultModel is allowed and
     * simply skipped. Meta is copied only when hasResultType is true and a body stream exists.
     */
    protected void post(String url, String postData, boolean hasResultType, List<HeaderItem> header, Meta metaResultModel) throws Exception, DeserializationException {

        HttpHelper httpHelper = new HttpHelper(url, mApplicationContext);
        try {
            HttpResponseObject httpResult;
            if (postData != null) {
                httpResult = httpHelper.post(postData, header);
            } else {
                httpResult = httpHelper.post(header);
            }

            CheckResponseObjectError(httpResult);

            if (hasResultType && (httpResult.Data != null)) {

                ResponseModel<Object> responseModel = null;
                try {
                    String responseText = TextUtils.InputStreamToString(httpResult.Data);
                    Gson gson = new GsonHelper().Create();

                    Type type = new TypeToken<ResponseModel<Object>>() {
                    }.getType();
                    responseModel = gson.fromJson(
                            responseText,
                            type
                    );

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new DeserializationException(e.getMessage(), "Service response error!");

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                if (metaResultModel != null && responseModel != null && responseModel.Meta != null) {
                    metaResultModel.Code = responseModel.Meta.Code;
                    metaResultModel.ErrorDetail = responseModel.Meta.ErrorDetail;
                    metaResultModel.status = responseModel.Meta.status;
                }
            }
        } finally {
            httpHelper.closeConnection();
        }
    }

    /**
     * Ex is rethrown as it is; otherwise any status other than 200 throws with StatusText as the
     * message, so 201 or 204 fail as well.
     */
    protected void CheckResponseObjectError(HttpResponseObject httpResult) throws Exception, DeserializationException {
        if (httpResult.Ex != null) {
            throw httpResult.Ex;
        } else if (httpResult.StatusCode != HttpURLConnection.HTTP_OK) {
            throw new Exception(httpResult.StatusText);
        }
    }

    /**
     * The null checks come first so that the status == false test below unboxes a non-null
     * Boolean. A status left null gives "Undefined error"; status false gives an Exception whose
     * message is ErrorDetail.
     */
    @SuppressWarnings("rawtypes")
    protected void CheckResponseModelError(ResponseModel response) throws Exception, DeserializationException {

        if (response == null || response.Meta == null || response.Meta.status == null) {
            throw new Exception("Undefined error");
        } else if (response.Meta.status == false) {
            throw new Exception(response.Meta.ErrorDetail);
        }
    }
}
