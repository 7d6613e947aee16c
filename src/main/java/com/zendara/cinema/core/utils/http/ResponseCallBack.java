/*
 * Callback base that reads its result type from the type argument given by the concrete subclass.
 * For example, new ResponseCallBack<List<X>>() {...} leaves List<X> in mType for code in this
 * package, and a subclass written without a type argument fails in the constructor.
 */
package com.zendara.cinema.core.utils.http;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallBack<T> {

    Type mType;

    public ResponseCallBack() {
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("ZendaRa: Missing type parameter");
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        return $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
    }

    public abstract void success(T value);

    public abstract void error(Error error);
}
