/*
 * Watches every HTTP response for an application error code in its body and triggers the matching
 * handlers, without changing the response. After the call proceeds, it buffers a body that has no
 * content encoding and looks like text, then parses it as JSON into Res. Each ErrorCode added
 * through the chainable addCode is then tested against the parsed "code", in the order added.
 * Every handler whose match accepts the code is run, not only the first. The response object is
 * returned as received, so later consumers still read the full body.
 */
package com.ralbetra.burylib.utils;

import android.util.Log;

import com.ralbetra.burylib.AppGson;
import com.google.gson.annotations.SerializedName;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class ErrorCodeInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Filled only by addCode and read on every response, so codes added after requests begin apply
     * to later responses only.
     */
    private List<ErrorCode> codes = new ArrayList<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try{
            response = chain.proceed(request);
        } catch (Exception e){
            // The failure is logged and then rethrown, so the caller still sees it and no code
            // matching is attempted.
            Log.d("http", String.format("error code interceptor has error when proceed %s", e.getMessage()));
            throw e;
        }
        ResponseBody responseBody = response.body();
        if(responseBody == null) return response;

        // Read before buffering; OkHttp reports -1 when the length is unknown, so only an explicit
        // zero length skips parsing below.
        long contentLength = responseBody.contentLength();
        if (!HttpHeaders.hasBody(response)) {
            return response;
        } else if (bodyEncoded(response.headers())) {
            return response;
        } else {
            BufferedSource source = responseBody.source();
            // Pulls the whole body into the source's buffer; the bytes stay buffered, so the
            // downstream reader of the body still gets them.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // Uses the charset declared in Content-Type, or UTF-8 when there is none or it
                // names none.
                charset = contentType.charset(UTF8);
            }

            if (!isPlaintext(buffer)) {
                return response;
            } else {
                if (contentLength != 0L) {
                    // Reads from a clone so the buffered bytes themselves are not consumed.
                    String responseBodyString = buffer.clone().readString(charset);
                    try{
                        // A body that is not JSON, or an empty one that Gson turns into null,
                        // throws here or at res.code; the catch below prints it and the response
                        // is still returned.
                        Res res = AppGson.INSTANCE.fromJson(responseBodyString, Res.class);
                        for(ErrorCode code:codes){
                            if(code.match(res.code)) {
                                code.handle();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return response;
            }
        }
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 UTF-8 code points; any control
     * character other than whitespace marks the body as binary, so a leading NUL fails while tab
     * or newline passes. A multi-byte character cut off at the copy boundary raises EOFException,
     * which also counts as not plain text.
     */
    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for (int i = 0; i < 16 && !prefix.exhausted(); ++i) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header or "identity" counts as not encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    public ErrorCodeInterceptor addCode(ErrorCode code){
        codes.add(code);
        return this;
    }

    /**
     * Only "code" is used for matching; when the JSON lacks it, the int stays 0 and 0 is matched.
     */
    private class Res{
        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String msg;
    }
}
