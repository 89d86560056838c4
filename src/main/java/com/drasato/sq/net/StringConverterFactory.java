/*
 * Lets Retrofit send String parameters as text/plain bodies and return whole response bodies as
 * Strings. For any other type both methods return null, so Retrofit asks the next registered
 * factory.
 */
package com.drasato.sq.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    /**
     * Parsed once and shared by every request converter.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // 通过String.class == type可以过滤我们想要处理的返回String的方法

        if (String.class.equals(type)) {

            // 返回我们自定义的Converter

            return new Converter<ResponseBody, String>() {

                // ResponseBody.string() reads the whole body into memory, decodes it and closes
                // it.
                @Override
                public String convert(ResponseBody value) throws IOException {

                    // 直接返回字符串

                    return value.string();

                }

            };

        }
        return null;

    }
}
