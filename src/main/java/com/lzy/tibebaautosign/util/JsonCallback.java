/*
 * Turns OkHttpUtils' string callback into a typed one. A subclass fixes the type argument and
 * picks the relevant JSON out of the body in parseBody. Gson converts that JSON to the type, and
 * the subclass then gets the object in onSuccess or any error in onFailure.
 */
package com.lzy.tibebaautosign.util;

import com.google.gson.internal.$Gson$Types;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

import org.json.JSONException;

public abstract class JsonCallback<T> extends StringCallback {

    Type entityType;

    /**
     * The type argument must appear in the direct generic superclass, as in an anonymous new
     * JsonCallback<User>(){...}. A raw subclass throws at construction.
     */
    public JsonCallback() {
        this.entityType = resolveType(getClass());
    }

    static Type resolveType(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onResponse(String response, int id) {
        handleResponse(response, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(e);
    }

    /**
     * Exceptions from parseBody, from Gson, and even from onSuccess itself are all routed to
     * onFailure, after printing the stack trace.
     */
    public void handleResponse(String responseBody, int id) {
        try {
            String json = parseBody(responseBody);
            T entity = GsonHolder.getGson().fromJson(json, entityType);
            onSuccess(entity);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }
    }

    /**
     * 根据泛型的类型解析返回的结果，这个是交给子类的，不同的业务，不同的解析!
     */
    public abstract String parseBody(String response) throws JSONException ;

    /**
     * 失败的回调
     */
    public abstract void onFailure(Exception e);

    /**
     * 成功的回调
     */
    public abstract void onSuccess(T response);

}
