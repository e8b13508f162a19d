/*
 * Turns a JSON response string into a typed result for a callback whose type argument is read by
 * reflection from the concrete subclass. onSuccess(String) first resolves that argument: for
 * Integer and Custom it only checks the envelope code and sends a success signal or the raw text.
 * Any other type is parsed into a Result envelope, as a list when the argument was List or
 * ArrayList. A non-zero code, null data or a failed instantiation goes to onFailed with the
 * unparsed response.
 */
package com.ixritec.machtalk.http;

import com.google.gson.Gson;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.ICallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpCallback<T> implements ICallback{
    private static final String TAG = "http";
    /**
     * Set as a side effect of getRawType when a List or ArrayList wrapper is found, so it only
     * holds the right value after analysisClassInfo has run, which onSuccess(String) does first.
     */
    private boolean isList = false;

    public abstract void onSuccess(T t);
    public void onSuccess(FileDownload fileDownload) {
    }

    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        gson = new Gson();
        Class<T> dataClass = analysisClassInfo(this);
        String klssName = dataClass.getName();
        if(klssName.equals(Integer.class.getName())){
            // Parsed with the raw Result class only to read the code; for Integer the payload is
            // ignored and the value 0 is delivered on success.
            Result<T> result = gson.fromJson(response,Result.class);
            if(result.getCode()==0){
                onSuccess((T) Integer.valueOf(0));
            }else{
                onFailed(response);
            }
        }else if(klssName.equals(Custom.class.getName())){
            Result<T> result = gson.fromJson(response,Result.class);
            if(result.getCode()==0){
                try {
                    // Requires a public no-argument constructor on the resolved class; the whole
                    // response text, not just the data field, is stored in the new object.
                    Custom c = (Custom) dataClass.newInstance();
                    c.setContent(response);
                    onSuccess((T) c);
                } catch (InstantiationException e) {
                    onFailed(response);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    onFailed(response);
                    e.printStackTrace();
                }
            }else{
                onFailed(response);
            }
        }else {
            Result<T> result;
            if (isList) {
                result = fromJsonArray(gson, response, dataClass);
            } else {
                result = fromJsonObject(gson, response, dataClass);
            }
            if (result.getCode() == 0) {
                if (result.getData()!=null) {
                    if (isList) {
                        // The total is passed only on the list path; unless a subclass overrides
                        // onSuccess(T, int), it is dropped and the single-argument onSuccess
                        // receives the list.
                        onSuccess(result.getData(), result.getTotal());
                    } else {
                        onSuccess(result.getData());
                    }
                } else {
                    onFailed(response);
                }
            } else {
                onFailed(response);
            }
        }
    }

    public void onSuccess(T t,int total){
        onSuccess(t);
    }

    private Class<T> analysisClassInfo(Object object) {
        // The object's direct superclass must be HttpCallback with a concrete type argument, as in
        // an anonymous subclass, or the cast in getRawType fails.
        Type genType = object.getClass().getGenericSuperclass();
        return getRawType(genType);
    }

    private Class<T> getRawType(Type type){
        ParameterizedType pt = (ParameterizedType) type;
        Type rawType = pt.getRawType();
        if(rawType instanceof Class){
            String rawName = ((Class<?>) rawType).getName();
            if(rawName.equals(List.class.getName())||rawName.equals(ArrayList.class.getName())){
                isList = true;
            }
        }
        Type[] params = pt.getActualTypeArguments();
        // nested generic arguments (e.g. List<X>) are resolved recursively
        if(params[0] instanceof ParameterizedType){
            // Example: for new HttpCallback<List<Foo>>(){}, the first pass sees
            // HttpCallback<List<Foo>> and recurses into List<Foo>, which sets isList and returns
            // Foo.class.
            return getRawType(params[0]);
        } else {
            return (Class<T>)params[0];
        }
    }

    public Result<T> fromJsonObject(Gson gson,String json,Class<T> clazz){
        // Gson needs the full generic type Result<clazz> at runtime; with Result.class alone the
        // data field would be filled with generic maps instead of clazz objects.
        Type type = new ParameterizedTypeImpl(Result.class, new Class[]{clazz});
        return gson.fromJson(json,type);
    }

    public Result<T> fromJsonArray(Gson gson,String json,Class<T> clazz) {
        Type type = new ParameterizedTypeImpl(List.class, new Class[]{clazz});
        Type listType = new ParameterizedTypeImpl(Result.class, new Type[]{type});
        return gson.fromJson(json, listType);
    }

}
