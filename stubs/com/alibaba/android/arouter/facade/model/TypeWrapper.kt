// Stand-in for ARouter's TypeWrapper: an anonymous subclass keeps its generic type at run time.
package com.alibaba.android.arouter.facade.model

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class TypeWrapper<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
